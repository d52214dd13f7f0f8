/*
 * Holds one song's catalog data and local state: id, name, description, URL, image, rating, listen
 * count, artist and a download flag. It is Serializable, so a song can be handed between
 * components whole. Nothing here fetches or validates the values.
 */
package com.talmelia.bean;

import java.io.Serializable;

public class MusicBean implements Serializable {


    /**
     * The fixed id ties serialized songs to this field layout. Change it only when older streams
     * should stop deserializing.
     */
    private static final long serialVersionUID = 1995021818652656710L;

    // "songId":100028, //歌曲id
    // "songName":"歌曲1", //歌曲名称
    // "songDes":"歌曲1的歌词1", // 歌曲描述
    // "isDownLoad":0//是否已在本地缓存
    private int songId;
    private String songName;
    private String songDes;
    private String songUrl;
    private String img;
    /**
     * 0:未下载本地 1：已下载到本地
     */
    private Integer isDownLoad;
    /**
     * 评分，最高5分
     */
    private double score;
    /**
     * 收听总量
     */
    private int listenNumber;
    /**
     * 演唱者
     */
    private String artist;
    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getListenNumber() {
        return listenNumber;
    }

    public void setListenNumber(int listenNumber) {
        this.listenNumber = listenNumber;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Integer getIsDownLoad() {
        return isDownLoad;
    }

    /**
     * Returns the same Integer as getIsDownLoad, null included.
     */
    public Integer isDownLoad() {
        return isDownLoad;
    }

    public void setIsDownLoad(Integer isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongDes() {
        return songDes;
    }

    public void setSongDes(String songDes) {
        this.songDes = songDes;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

}
