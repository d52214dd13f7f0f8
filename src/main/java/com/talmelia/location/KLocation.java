package com.talmelia.location;

/**
 * 地理位置信息
 */
public class KLocation {
	private String country;
	private String province;
	private String city;
	private String district;
	private String cityCode;
	private double latitude;
	private double longitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "KLocation [country=" + country + ", province=" + province
				+ ", city=" + city + ", district=" + district + ", cityCode="
				+ cityCode + ", latitude=" + latitude + ", longitude="
				+ longitude + "]";
	}
}
