/*
 * Builds a fixed-size, semi-transparent dialog entirely in code: a RelativeLayout with an HTML
 * title near the top and one confirm button near the bottom. Background images are decoded from
 * files in the app's files directory, and every size is a dip value converted with the system
 * display metrics. The title is read only when onCreate builds the layout, so calling setTitle
 * after the dialog is created does not change the text.
 */
package cn.brivalio.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 
 * 通用弹出框
 */
public class BrivaLioAlertDialog extends Dialog {

	private Context ctx;
	/**
	 * When this is null, the confirm button simply dismisses the dialog.
	 */
	private View.OnClickListener listener;

	private String title;

	public BrivaLioAlertDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		ctx = context;
	}

	public BrivaLioAlertDialog(Context context, View.OnClickListener listener) {
		super(context, android.R.style.Theme_Dialog);
		ctx = context;
		this.listener = listener;
	}

	
	public void setTitle(String title) {
		this.title = title;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(getLayout());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is set to 360 by 200 dip in pixels, and an alpha of 0.8 makes it 80 percent
		// opaque.
		lp.width = getRawSizeDip(360);
		lp.height = getRawSizeDip(200);
		lp.alpha = 0.80f; // 对话框透明度
		// A transparent window background lets only the layout's bitmap show.
		getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
	}

	public RelativeLayout getLayout() {
		String appdir = ctx.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		Drawable dialogBg = getConvertDrawable(appdir + "");
		// The button image comes from a file in the files directory, not from app resources.
		Drawable qdBtnBg = getConvertDrawable( appdir + "/qd_btn.png");

		RelativeLayout layout = new RelativeLayout(ctx);
		layout.setBackgroundDrawable(dialogBg);
		// The layout is 180 by 130 dip and centred horizontally in its parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getRawSizeDip(180), getRawSizeDip(130));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.setLayoutParams(layoutParams);

		// title
		TextView titleText = new TextView(ctx);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleParams.topMargin = getRawSizeDip(40);
		titleText.setLayoutParams(titleParams);
		titleText.setPadding(getRawSizeDip(8), getRawSizeDip(3),
				getRawSizeDip(5), getRawSizeDip(8));
		titleText.setTextColor(Color.WHITE);
		// The title is parsed as HTML, and the movement method makes links in it clickable.
		titleText.setText(Html.fromHtml(title));
		titleText.setMovementMethod(LinkMovementMethod.getInstance());
		layout.addView(titleText);

		// 确定按钮
		Button qdBtn = new Button(ctx);
		qdBtn.setTextSize(12f);
		qdBtn.setPadding(0, 0, 0, getRawSizeDip(5));
		RelativeLayout.LayoutParams qdBtnParams = new RelativeLayout.LayoutParams(
				getRawSizeDip(70), getRawSizeDip(35));
		qdBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		qdBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		qdBtnParams.bottomMargin = getRawSizeDip(30);
		qdBtn.setLayoutParams(qdBtnParams);
		qdBtn.setTextColor(Color.WHITE);
		qdBtn.setBackgroundDrawable(qdBtnBg);
		layout.addView(qdBtn);
		// A listener passed to the constructor replaces the default dismiss action.
		if (null == listener) {
			qdBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					BrivaLioAlertDialog.this.dismiss();
				}
			});
		} else {
			qdBtn.setOnClickListener(listener);
		}

		return layout;
	}

	private static Drawable getConvertDrawable(String filepath) {
		// Decodes the image file and wraps the bitmap as a drawable for use as a view background.
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		Drawable background = new BitmapDrawable(bitmap);
		return background;
	}

	// 根据当前分辨率转换dip值
	public static int getRawSizeDip(float size) {
		// With a display density of 2.0, for example, 360 dip gives 720.0, plus 0.5, which becomes
		// 720 pixels after the int cast.
		return getRawSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	public static int getRawSize(int unit, float size) {
		// Uses the system Resources, so the metrics are the device display's rather than those of
		// a particular context.
		Resources resources = Resources.getSystem();
		// Adding 0.5 before truncating rounds positive values to the nearest integer, so 101.6
		// becomes 102.
		return (int) (TypedValue.applyDimension(unit, size,
				resources.getDisplayMetrics()) + 0.5f);
	}
}
