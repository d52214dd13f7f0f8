package com.talmelia.refresh;

/**
 * Contract for a pull-to-refresh layout that is driven by State changes and by pull progress.
 */
public interface ILoadingLayout {

	/**
	 * Implementations switch on these values, so adding or removing one affects every switch over
	 * State.
	 */
	public enum State {
		/**
		 * Initial state
		 */
		NONE,

		/**
		 * When the UI is in a state which means that user is not interacting
		 * with the Pull-to-Refresh function.
		 */
		RESET,

		/**
		 * When the UI is being pulled by the user, but has not been pulled far
		 * enough so that it refreshes when released.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is being pulled by the user, and has been pulled far
		 * enough so that it will refresh when released.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is currently refreshing, caused by a pull gesture.
		 */
		REFRESHING,

		/**
		 * 弃用
		 */
		@Deprecated
		LOADING,

		/**
		 * No data to display
		 */
		NO_MORE_DATA
	}

	public void setState(State state);

	public State getState();

	public void onPull(float scaleOfLayout);

	public int getContentSize();

}
