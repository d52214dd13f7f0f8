package com.talmelia.music;

interface MyMusicControlService {
	void pause();
	void play();
	void stop();
	void playUrl(String url);
	void playNext();
	void playPrevious();
	int getCount();
	boolean isPlaying();
}
