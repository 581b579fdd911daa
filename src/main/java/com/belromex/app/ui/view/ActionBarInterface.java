/*
 * Contract for screens that build and expose an ActionBarView navigation bar.
 */
package com.belromex.app.ui.view;

public interface ActionBarInterface {
	void initActionBar();

	ActionBarView getAppActionBar();
}
