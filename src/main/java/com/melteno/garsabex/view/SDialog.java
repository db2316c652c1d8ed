/*
 * Builds and shows a modal AlertDialog whose content layout and button wiring depend on the
 * integer kind passed to the constructor. The constructor shows the dialog, then getView picks the
 * layout resource and setMyContent looks up that layout's buttons and attaches click handlers.
 * Each handler dismisses the dialog and reports OK, CANCEL or THREE through the single
 * DialogListener. The public setters (content, title, button labels, progress) look views up by id
 * in the stored window and act only for the kinds they list. dismiss() clears the dialog, window
 * and progress references, so later window-guarded calls do nothing.
 */
package com.melteno.garsabex.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melteno.garsabex.R;

/**
 * One instance wraps one dialog, and its kind is fixed at construction in the which field.
 */
public class SDialog{

	/**
	 * Set in init and cleared by dismiss(); stays null when the constructor received a null
	 * activity.
	 */
	private AlertDialog alertDialog;
	/**
	 * Window of the shown dialog; every view lookup goes through it, so it must be non-null before
	 * any findViewById call.
	 */
	private Window window;
	private Activity context;
	private int which;
	private TextView title, dialogContent;
	/**
	 * The moving indicator for DIALOG_UPDATING, assigned only in that branch of setMyContent and
	 * read by setProgress.
	 */
	private View progress;
	/**
	 * Receives the click code; with no listener set, most buttons do nothing at all, not even
	 * dismiss.
	 */
	private DialogListener dialogListener;

	/**
	 * Codes passed to DialogListener.whichClick, not dialog kinds, although OK and
	 * DIALOG_FORCE_UPDATE share the value 1.
	 */
	public static final int CANCEL = 2, OK = 1, THREE = 3;
	/**
	 * Dialog kinds accepted as the constructor's which argument; getView and setMyContent switch
	 * on them.
	 */
	public static final int DIALOG_FORCE_UPDATE = 1, DIALOG_UPDATING = 2,
			DIALOG_UPDATE_FAILED = 3, DIALOG_APP_UPDATE = 4,
			DIALOG_APP_UPDATE_NO_IGNORE = 5, DIALOG_APP_FORCE_UPDATE = 6,
			DIALOG_CONTENT = 7, DIALOG_CONTENT_TWO = 8, DIALOG_LOCATE_ERROR=9,
			DIALOG_REPORT_ERROR = 10,DIALOG_WEIXIN_SHARE = 11;
	public static final int DIALOG_CHANGE_PLACE = 0;
	/**
	 * DIALOG_CLOSE_SHOPS is declared here with value 12, outside the 100-range tip kinds it sits
	 * beside.
	 */
	public static final int DIALOG_TIPS_NONETWORK = 100, DIALOG_TIPS_LOCATE_ERROR = 101,
			DIALOG_RESTART_APP = 102, DIALOG_CLOSE_SHOPS = 12;
	/**
	 * When true, the OK button of DIALOG_CONTENT and DIALOG_CONTENT_TWO reports OK but leaves the
	 * dialog open.
	 */
	private boolean clickNotDismiss;

	/**
	 * Can be set after construction, because the click handlers read the field at click time
	 * rather than capturing it.
	 */
	public void setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	/**
	 * With a null activity nothing is created, so isShowing returns false and the window-guarded
	 * setters skip their work.
	 */
	public SDialog(Activity context, int which) {
		if (context != null) {
			this.context = context;
			this.which = which;
			init();
		}
	}

	/**
	 * Creates, shows and fills the dialog in one pass, so an instance is already visible when the
	 * constructor returns.
	 */
	private void init() {
		alertDialog = new AlertDialog.Builder(context).create();
		// Back press and outside touches do not close it; only the wired buttons or dismiss() do.
		alertDialog.setCancelable(false);
		// Showing is skipped for a finishing activity, but the layout is still set and the
		// handlers are still attached below.
		if(context!=null && !context.isFinishing())
		alertDialog.show();
		window = alertDialog.getWindow();
		// Runs after show() so the custom layout replaces the content that AlertDialog installs
		// when it is first shown.
		window.setContentView(getView());
		setMyContent();
	}

	public void setCanceledOnTouchOutside(boolean b) {
		alertDialog.setCanceledOnTouchOutside(b);
	}

	/**
	 * Each supported kind writes to its own TextView id; kinds not listed ignore the text.
	 */
	public void setDialogContent(CharSequence string) {
		switch (which) {
		case DIALOG_APP_UPDATE:
		case DIALOG_APP_UPDATE_NO_IGNORE:
		case DIALOG_APP_FORCE_UPDATE:
			if (window != null) {
				TextView updateContent = (TextView) window
						.findViewById(R.id.umeng_update_content);
				updateContent.setText(string);
			}
			break;
		case DIALOG_CONTENT:
			if (window != null) {
				TextView updateContent = (TextView) window
						.findViewById(R.id.content_id);
				updateContent.setText(string);
			}
			break;
		case DIALOG_CONTENT_TWO:
			if (window != null) {
				TextView updateContent = (TextView) window
						.findViewById(R.id.content_id);
				updateContent.setText(string);
				// Only this kind also forces the content view to VISIBLE after setting its text.
				updateContent.setVisibility(View.VISIBLE);
			}
			break;
		case DIALOG_CLOSE_SHOPS:
			if(window!=null){
				TextView content = (TextView) window.findViewById(R.id.close_shops_content);
				content.setText(string);
			}
		}
	}

	/**
	 * Relabels the two buttons for the two update kinds only; DIALOG_APP_FORCE_UPDATE keeps the
	 * cancel text set in setMyContent.
	 */
	public void setDialogOkAndCancelButton(String ok, String cancel) {
		switch (which) {
		case DIALOG_APP_UPDATE:
		case DIALOG_APP_UPDATE_NO_IGNORE:
			if (window != null) {
				TextView okContent = (TextView) window
						.findViewById(R.id.umeng_update_id_ok);
				okContent.setText(ok);
				TextView cancelContent = (TextView) window
						.findViewById(R.id.umeng_update_id_cancel);
				cancelContent.setText(cancel);
			}
			break;
		}
	}

	/**
	 * DIALOG_CONTENT writes to content_title, while DIALOG_CONTENT_TWO and DIALOG_WEIXIN_SHARE
	 * share the title_id view.
	 */
	public void setTitle(String string) {
		switch (which) {
		case DIALOG_CONTENT:
			if (window != null) {
				TextView updateContent = (TextView) window
						.findViewById(R.id.content_title);
				updateContent.setText(string);
			}

			break;
		case DIALOG_CONTENT_TWO:
		case DIALOG_WEIXIN_SHARE:
			if (window != null) {
				TextView updateContent = (TextView) window
						.findViewById(R.id.title_id);
				updateContent.setText(string);
			}

		}
	}

	/**
	 * Every handler below calls alertDialog.dismiss() directly, not this.dismiss(), so the window
	 * and progress fields stay set, and the dialog closes before the listener is told which button
	 * was pressed.
	 */
	private void setMyContent() {
		switch (which) {
		case DIALOG_CHANGE_PLACE:
			Button ok = (Button) window.findViewById(R.id.ok_id);
			Button cancel = (Button) window.findViewById(R.id.cancel_id);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});

			break;

		case DIALOG_APP_UPDATE:

			Button ok2 = (Button) window.findViewById(R.id.umeng_update_id_ok);
			Button cancel2 = (Button) window
					.findViewById(R.id.umeng_update_id_cancel);
			// The checkbox acts as a third button: clicking it dismisses and reports THREE instead
			// of toggling a stored setting.
			CheckBox ignore = (CheckBox) window
					.findViewById(R.id.umeng_update_id_check);
			cancel2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
			ok2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});
			ignore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(THREE);
					}
				}
			});
			break;
		case DIALOG_APP_UPDATE_NO_IGNORE:
			Button ok3 = (Button) window.findViewById(R.id.umeng_update_id_ok);
			Button cancel3 = (Button) window.findViewById(R.id.umeng_update_id_cancel);
			ignore = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
			// Same layout as DIALOG_APP_UPDATE with the checkbox hidden, leaving two choices.
			ignore.setVisibility(View.GONE);
			cancel3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
			ok3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});
			break;
		case DIALOG_APP_FORCE_UPDATE:
			Button ok4 = (Button) window.findViewById(R.id.umeng_update_id_ok);
			Button cancel4 = (Button) window
					.findViewById(R.id.umeng_update_id_cancel);
			// The cancel button gets a fixed label, and a press still reports CANCEL.
			cancel4.setText("退出应用");
			ignore = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
			ignore.setVisibility(View.GONE);
			cancel4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
			ok4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});
			break;

		case DIALOG_UPDATE_FAILED:
			Button cancel5 = (Button) window
					.findViewById(R.id.update_failed_next_time);
			cancel5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
		    Button ok5 = (Button) window.findViewById(R.id.update_failed_restart);
		    ok5.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		            if (dialogListener != null) {
		                alertDialog.dismiss();
		                dialogListener.whichClick(OK);
		            }
		        }
		    });
			break;
		case DIALOG_REPORT_ERROR:
			ok5 = (Button) window.findViewById(R.id.ok_id);
			ok5.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		            if (dialogListener != null) {
		                alertDialog.dismiss();
		                dialogListener.whichClick(OK);
		            }
		        }
		    });
		    cancel5 = (Button) window.findViewById(R.id.cancel_id);
		    cancel5.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		            if (dialogListener != null) {
		                alertDialog.dismiss();
		                dialogListener.whichClick(CANCEL);
		            }
		        }
		    });
			break;
		case DIALOG_CONTENT:
			ok = (Button) window.findViewById(R.id.ok_id);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						// With clickNotDismiss true the dialog stays up, so the listener must
						// close it itself.
						if (!clickNotDismiss)
							alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});

			break;
		case DIALOG_CONTENT_TWO:
			ok = (Button) window.findViewById(R.id.ok_id);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						if (!clickNotDismiss)
							alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});
			cancel2 = (Button) window.findViewById(R.id.cancel_id);
			cancel2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
			break;
		case DIALOG_LOCATE_ERROR:
			ok = (Button) window.findViewById(R.id.ok_id);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});

			cancel2 = (Button) window.findViewById(R.id.cancel_id);
			cancel2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
			break;
		case DIALOG_UPDATING:
			// No buttons are wired for this kind; it only keeps the indicator view that
			// setProgress moves.
			progress = (ImageView) window.findViewById(R.id.progress_id);
			break;
		case DIALOG_RESTART_APP:
			ok = (Button) window.findViewById(R.id.restart_ok_id);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});

			cancel2 = (Button) window.findViewById(R.id.restart_cancel_id);
			cancel2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
			break;
		case DIALOG_FORCE_UPDATE:
			Button update = (Button) window.findViewById(R.id.update_id);
			update.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialogListener != null) {
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});
			break;
		case DIALOG_WEIXIN_SHARE:
			// Anchors the dialog to the bottom of the screen for this kind.
			window.setGravity(Gravity.BOTTOM);
			window.findViewById(R.id.ok_id).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialogListener!=null){
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});
			window.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialogListener!=null){
						alertDialog.dismiss();
						dialogListener.whichClick(CANCEL);
					}
				}
			});
			// Closes without notifying anyone and works even when no listener is set.
			window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			break;
		case DIALOG_CLOSE_SHOPS:
			window.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialogListener!=null){
						alertDialog.dismiss();
						dialogListener.whichClick(OK);
					}
				}
			});
			break;
		}
	}

	/**
	 * Maps the kind to a layout id, falling back to 0 for kinds without a case, such as
	 * DIALOG_CLOSE_SHOPS is not; e.g. kind 12 gives dialog_close_shops, kind 99 gives 0.
	 */
	private int getView() {
		int resource = R.layout.s_update_dialog;
		switch (which) {
		case DIALOG_CHANGE_PLACE:
			resource = R.layout.dialog_change_place;
			break;
		case DIALOG_LOCATE_ERROR:
			resource = R.layout.dialog_locate_error;
			break;
		// The three app-update kinds share the default s_update_dialog layout and differ only in
		// setMyContent.
		case DIALOG_APP_FORCE_UPDATE:
		case DIALOG_APP_UPDATE:
		case DIALOG_APP_UPDATE_NO_IGNORE:
			break;
		case DIALOG_FORCE_UPDATE:
			resource = R.layout.dialog_force_update;
			break;
		case DIALOG_UPDATE_FAILED:
			resource = R.layout.dialog_update_failed;
			break;
		case DIALOG_CONTENT:
			resource = R.layout.dialog_content;
			break;
		case DIALOG_TIPS_NONETWORK:
			resource = R.layout.state_network_error_solve_tips;
			break;
		case DIALOG_TIPS_LOCATE_ERROR:
			resource = R.layout.state_locate_error_solve_tips;
			break;
		case DIALOG_UPDATING:
			resource = R.layout.dialog_updating;
			break;
		case DIALOG_RESTART_APP:
			resource = R.layout.dialog_restart_app;
			break;
		case DIALOG_CONTENT_TWO:
			resource = R.layout.dialog_content_two_button;
			break;
        case DIALOG_REPORT_ERROR:
            resource = R.layout.dialog_report_error;
            break;
        case DIALOG_CLOSE_SHOPS: 
        	resource = R.layout.dialog_close_shops;
        	break;
        case DIALOG_WEIXIN_SHARE:
        	resource = R.layout.dialog_weixin_share;
        	break;
        default:
        	resource = 0;
        	break;
		}
		return resource;
	}

	public interface DialogListener {
		public void whichClick(int which);
	}

	/**
	 * Removes decor padding and stretches the window to full screen width with height wrapping its
	 * content; call it only while window is non-null, that is, before dismiss().
	 */
	public void showFillWidth() {
		window.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * Accepts 0 to 100 and returns silently outside that range; once the activity is finishing or
	 * the dialog is dismissed, it closes the dialog instead.
	 */
	public void setProgress(int percent) {
		if(context!=null && !context.isFinishing() && window!=null){
		if (percent < 0 || percent > 100)
			return;
		switch (which) {
		case DIALOG_UPDATING:
			TextView progressTv = (TextView) window
					.findViewById(R.id.progress_tv_id);
			View progressFather = window.findViewById(R.id.progress_father_id);
			int width = progressFather.getWidth();
			progressTv.setText(percent + " %");
			// Uses 80 percent of the track width plus a left margin dimension; with a 500 px track
			// and 50 percent, the indicator moves to 200 px plus that margin.
			float move = (float) (width * 0.8 / 100.0 * percent)
					+ context.getResources().getDimensionPixelSize(
					R.dimen.dialog_updating_dog_marginLeft);
			ObjectAnimator x = ObjectAnimator.ofFloat(progress, "x",
					progress.getX(), move);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(x);
			// Zero duration makes the indicator jump straight to the new x instead of sliding.
			animatorSet.setDuration(0);
			animatorSet.start();
			break;
		}
		}else{
			// After an earlier dismiss() the dialog is already gone, so this call has no effect.
			dismiss();
		}
	}

	private void setClickNotDismiss(boolean clickNotDismiss) {
		this.clickNotDismiss = clickNotDismiss;
	}

	/**
	 * Returns false both before a dialog exists and after dismiss() has cleared it.
	 */
	public boolean isShowing() {
		if( alertDialog!=null){
			return alertDialog.isShowing();
		}else{
			return false;
		}
	}
 
	/**
	 * Acts only while the dialog is showing, so a dialog closed by a button keeps its references
	 * until this runs while shown.
	 */
	public void dismiss() {
		if (alertDialog != null && alertDialog.isShowing()) {

			alertDialog.dismiss();
			// Clearing these references makes the window-guarded setters and setProgress no-ops
			// from now on.
			alertDialog=null;
			window=null;
			progress=null;

		}
	}
	
}
