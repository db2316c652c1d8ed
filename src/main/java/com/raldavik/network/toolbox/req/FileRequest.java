package com.raldavik.network.toolbox.req;

import android.content.Context;

import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;

import java.io.File;

/**
 * POSTs a file as the raw request body and delivers the reply as text. The upload queue's
 * FileUploadStack reads the file through getFile().
 */
public class FileRequest extends CustomStringRequest {

	private File file;

	public FileRequest(Context ctx, String url, ResponseListener<String> listener,
			ResponseErrorListener errorListener, File file) {
		super(ctx, Method.POST, url, listener, errorListener);
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getBodyContentType() {
		return "application/octet-stream; charset=" + getParamsEncoding();
	}
}
