package com.pelviza.manrun;

import com.badlogic.gdx.Gdx;

/**
 * Stand-in for the phone build's ad banner service, which is not rebuilt here. It only keeps
 * whether the banner would be shown and logs each change.
 */
public class AdBanner implements Functions {

	public boolean shown;

	@Override
	public void ShowAds(boolean show) {
		if (show != shown) Gdx.app.log("AdBanner", show ? "banner shown" : "banner hidden");
		shown = show;
	}

}
