/*
 * Downloads a code patch and stores it in the DroidFix code cache directory under the app's files
 * dir. loadPatch queues a network request for the URL in the patch info and hands the response to
 * a Workshop worker task. That task compares the MD5 of the downloaded bytes with the MD5 of the
 * patch already stored, and writes the bytes only when they differ. The request is asynchronous,
 * so performTask returns before any file is written.
 */
package com.melteno.garsabex.module.task;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.FileUtil;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.customnetwork.req.CustomResRequest;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.ByteArrayResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.network.util.Md5Util;
import com.raldavik.taskmanager.Task;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.model.NewUpdatePatchInfo;
import com.melteno.garsabex.provider.UrlProvider;

import io.github.galvodex.droidfix.AntilazyLoad;
import io.github.galvodex.droidfix.dexloader.DroidFix;
import io.github.galvodex.droidfix.dexloader.ZipUtil;

import java.io.File;

public class PatchTask extends Task {
    private Context ctx;
    private NewUpdatePatchInfo patchInfo;

    /**
     * Without an update reply: fetches this version's patch file from the patch host.
     */
    public PatchTask(Context ctx) {
        // The URL can only be set after delegating, because this() must come first and it is the
        // other constructor that sets this.ctx.
        this(ctx, new NewUpdatePatchInfo());
        patchInfo.setFile(UrlProvider.getPatchUrl() + OneApplication.getPatchFilename(this.ctx));
    }

    public PatchTask(Context ctx, NewUpdatePatchInfo patchInfo) {
        this.ctx = ctx.getApplicationContext();
        this.patchInfo = patchInfo;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    @Override
    public Object performTask() {
        loadPatch();
        return super.performTask();
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
    }

    private void loadPatch(){
        // With no patch info or an empty URL, nothing is requested.
        if(patchInfo == null || TextUtils.isEmpty(patchInfo.getFile())){
            return;
        }
        String url = patchInfo.getFile();
        // This is the name a first patch is saved under. It may be swapped for the newer-patch
        // name when the response is saved.
        final String filename = OneApplication.getPatchFilename(ctx.getApplicationContext());
        SLog.e("patch_url", url);
        CustomResRequest request = new CustomResRequest(ctx.getApplicationContext(), url, new NetworkResponseListener<ByteArrayResponseInfo>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onResponse(final ByteArrayResponseInfo response) {
                // Hashing and file writing run on a worker task rather than in the response
                // callback.
                Workshop.instance().postWorkerTask(new Runnable() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(AntilazyLoad.class);
                        }
                    }

                    @Override
                    public void run() {
                        //下载回data
                        patchLoadFinishProcess(response,filename);
                    }
                });

            }

            @Override
            public void onErrorResponse(RaldavikNetworkError error) {

            }
        });
        NetworkController.getInstance().addToRequestQueue(ctx.getApplicationContext(),request);
    }

    private void patchLoadFinishProcess(ByteArrayResponseInfo response, String filename) {
        if (patchInfo == null || response == null ||
                response.getData() == null ||
                response.isNotModified()) {
            return;
        }
        String dir = ctx.getFilesDir().getAbsolutePath() + File.separator + DroidFix.DROID_CODE_CACHE;
        // The old hash comes from the same file name that a first patch is saved under.
        byte[] oldData = FileUtil.readFile(dir, filename);
        String oldPatchFileMD5 = Md5Util.stringMD5(oldData);
        String newPatchFileMD5 = Md5Util.stringMD5(response.getData());
        boolean isExistedPatch = false;
        // Writes when the stored file gives an empty MD5, or when the new MD5 is non-empty and
        // differs from it; identical content is skipped. For example, stored hash A and downloaded
        // hash B saves the download, while downloaded hash A saves nothing.
        if (TextUtils.isEmpty(oldPatchFileMD5) || (!TextUtils.isEmpty(newPatchFileMD5) && !oldPatchFileMD5.equals(newPatchFileMD5))) {
            // The lock on OneApplication.syncObj keeps choosing the name and writing the file
            // together for any code that locks the same object.
            synchronized (OneApplication.syncObj){
                if (!TextUtils.isEmpty(oldPatchFileMD5)) {
                    // An already stored patch is left in place, and the download goes under the
                    // new-patch name instead.
                    filename = OneApplication.getPatchNewFilename(ctx);
                    isExistedPatch = true;
                }
                //1. 保存下来
                if (isExistedPatch || response.getData().length != 0) {
                    String saveFilePath = dir + File.separator + filename;
                    File saveFile = new File(saveFilePath);
                    ZipUtil.saveDataToFile(saveFile, response.getData());
                }
            }
        }
    }
}
