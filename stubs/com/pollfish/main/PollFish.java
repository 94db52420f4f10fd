// Plain stand-in for the Pollfish survey SDK entry point: initialising does nothing and no survey is ever
// received, so none of the survey listeners is called.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;

public final class PollFish {

	private PollFish() {
	}

	public static void initWith(Activity activity, ParamsBuilder params) {
	}

	/** There is never a survey to show. */
	public static void show() {
	}

	/** The init options; the stand-in keeps none of them. */
	public static class ParamsBuilder {

		public ParamsBuilder(String apiKey) {
		}

		public ParamsBuilder indicatorPadding(int padding) {
			return this;
		}

		public ParamsBuilder indicatorPosition(Position position) {
			return this;
		}

		public ParamsBuilder customMode(boolean customMode) {
			return this;
		}

		public ParamsBuilder releaseMode(boolean releaseMode) {
			return this;
		}

		public ParamsBuilder requestUUID(String requestUUID) {
			return this;
		}

		public ParamsBuilder rewardMode(boolean rewardMode) {
			return this;
		}

		public ParamsBuilder build() {
			return this;
		}
	}
}
