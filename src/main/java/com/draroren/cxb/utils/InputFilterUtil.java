package com.draroren.cxb.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterUtil implements InputFilter {

	//程序上下文
	Context context;

	private static String tag = "InputFilterUtil";

	int length;
	int number;
	public InputFilterUtil(Context context, int length, int number) {
		this.context = context;
		this.length = length;
		this.number = number;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		if(context != null){
			// An empty replacement (a deletion) is let through as is.
			if(!StringUtils.isEmpty(dest.toString()) && StringUtils.isEmpty(source.toString())){
				return "";
			}
			int num;
			try {
				// The text as it would read after the edit is parsed; non-digits or overflow past
				// int range reject the input.
				num = Integer.parseInt(dest.subSequence(0, dstart).toString()
						+ source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
				// Both limits are exclusive upper bounds; with length 20 and number 12, 11 is the
				// largest accepted value.
				if(num > this.length-1 || num > this.number-1)
					return "";
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return "";
			}

		}else
			return "";

		return source;

	}

}
