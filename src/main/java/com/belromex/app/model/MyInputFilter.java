/*
 * Accepts only the characters 0 through 9; LoginFilter drops every other typed character.
 */
package com.belromex.app.model;

import android.text.LoginFilter;

public class MyInputFilter extends LoginFilter.UsernameFilterGMail {

	@Override
	public boolean isAllowed(char c) {
		if (c >= '0' && c <= '9')
			return true;
		return false;
	}

}
