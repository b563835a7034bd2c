/*
 * Builds a loading dialog from a background, a centre logo and a ring image that spins while the
 * dialog is shown. The Builder collects a cancel flag and a spin duration. create() then inflates
 * a style and layout found by name in the host app's package, binds the three views and installs a
 * show listener that starts the rotation. The image setters use views bound in create(), so they
 * take effect only after it. The cancel flag is read in create(), while the duration is read when
 * the dialog is shown.
 */
package com.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CustomDialog extends Dialog {
	private static CustomDialog instance;
	
    public CustomDialog(Context context) {
        super(context);
    }
 
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
 
    @Override
    public void dismiss() {
        super.dismiss();
    }
 
    public static class Builder {
        private Context context;
        private View mDialogView;
        private ImageView logoIv,ringIv;
        private RelativeLayout backgroundRl;
        /**
         * Time in milliseconds for one full turn of the ring. With the default of 800, the ring
         * turns 360 degrees every 0.8 s.
         */
        private long mDuration = 800;//动画执行时间
        private boolean isCancelable = true;
        RotateAnimation rotateAnimation;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        /**
         * logoIv and ringIv are found in create(), so this setter and the three after it must be
         * called after create().
         */
        public Builder setLogoResource(int drawableResId) {
        	logoIv.setImageResource(drawableResId);
            return this;
        }
        
        public Builder setLogoDrawable(Drawable icon) {
        	logoIv.setImageDrawable(icon);
            return this;
        }
        
        public Builder setRingResource(int drawableResId) {
        	ringIv.setImageResource(drawableResId);
            return this;
        }
        
        public Builder setRingDrawable(Drawable icon) {
        	ringIv.setImageDrawable(icon);
            return this;
        }
        
        /**
         * Read in create(), so it must be called before create() to have an effect.
         */
        public Builder isCancelable(boolean isCancelable) {
        	this.isCancelable = isCancelable;
            return this;
        }
        
        /**
         * Sets the same flag as isCancelable.
         */
        public Builder in(boolean isCancelable) {
        	this.isCancelable = isCancelable;
            return this;
        }
        
        /**
         * Read in startAnim when the dialog is shown, so it may be called before create() or
         * between create() and show(). It returns void, so it cannot be chained.
         */
        public void setRingAnimDuration(long duration){
        	this.mDuration = duration;
        }
        
        public CustomDialog create() {
        	CustomDialog dialog = new CustomDialog(context, getResourceByName("dialog_style","style"));
            View dialogView = LayoutInflater.from(context).inflate(getResourceByName("custom_dialog_layout","layout"), null);
            backgroundRl = (RelativeLayout) dialogView.findViewById(getResourceByName("backgroundRl","id"));
            logoIv = (ImageView) dialogView.findViewById(getResourceByName("logoIv","id"));
            ringIv = (ImageView) dialogView.findViewById(getResourceByName("ringIv","id"));
            dialog.setContentView(dialogView);
             
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                	// The background and the spin both start only once the dialog is actually
                	// shown.
                	backgroundRl.setVisibility(View.VISIBLE);
                	startAnim();
                }
            });
            
            dialog.setCancelable(isCancelable);
            // One flag controls both the back key and a touch outside the dialog.
            dialog.setCanceledOnTouchOutside(isCancelable);
            return dialog;
        }
        
        private void startAnim(){
        	// Pivot 0.5 of the view's own size on each axis, so the ring spins about its centre.
        	// RESTART with INFINITE repeats whole turns until the view or dialog goes away. The
        	// accelerate interpolator makes each turn speed up within itself.
        	rotateAnimation = new RotateAnimation(0, 360f,
        			Animation.RELATIVE_TO_SELF, 0.5f,
        			Animation.RELATIVE_TO_SELF, 0.5f);
        	rotateAnimation.setDuration(mDuration);
        	rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        	rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);   
        	rotateAnimation.setInterpolator(context, android.R.anim.accelerate_interpolator);
        	ringIv.startAnimation(rotateAnimation);
        }
        
        /**
         * getIdentifier returns 0 when no resource has that name and type, so the host app must
         * define dialog_style, custom_dialog_layout and the three ids.
         */
        private int getResourceByName(String rscName,String rscType){
        	return context.getResources().getIdentifier(rscName, rscType, context.getPackageName());
        }
    }
}
