/*
 * Static sizing helpers: screen height in pixels, a WebView font size, and padding chosen from
 * that height for checkboxes, radio buttons and linear layouts.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.content.Context;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class Util {
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Pixel height of the default display, read through the deprecated Display.getHeight.
		return windowManager.getDefaultDisplay().getHeight();
	}

	/**
	 * The WebView default font size for main_screen_text_size. getDimension returns pixels, and
	 * the WebView scales its font size by the density itself, so the unscaled size is returned.
	 */
	public static int getWebViewFontSize(Context context) {
		// Example: 24 px at density 1.5 gives 16; the cast drops any fraction.
		return (int) (context.getResources().getDimension(R.dimen.main_screen_text_size)
				/ context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Heights above 800 get 70 px top and bottom, 591 to 800 get 40, and 590 or less keep their
	 * existing padding. setRadioPadding uses the same steps.
	 */
	public static void setCheckBoxPadding(CheckBox checkBox, int sHeight) {
		if (sHeight > 800) {
			checkBox.setPadding( 0, 70,  0, 70);
		} else if (sHeight > 590) {
			checkBox.setPadding( 0, 40,  0, 40);
		}
	}

	public static void setRadioPadding(RadioButton radioButton, int sHeight) {
		if (sHeight > 800) {
			radioButton.setPadding(0, 70, 0, 70);
		} else if (sHeight > 590) {
			radioButton.setPadding(0, 40, 0, 40);
		}
	}

	/**
	 * Same height steps, with a 10 px left inset and 50 or 30 px top and bottom.
	 */
	public static void setLinearLayoutPadding(LinearLayout linearLayout, int sHeight) {
		if (sHeight > 800) {
			linearLayout.setPadding(10, 50, 0, 50);
		} else if (sHeight > 590) {
			linearLayout.setPadding(10, 30, 0, 30);
		} 
	}

}
