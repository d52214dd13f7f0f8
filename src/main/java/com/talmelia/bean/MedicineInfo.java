package com.talmelia.bean;

public class MedicineInfo {
	public long id;
	public String medicineName;

	public MedicineInfo(long id, String medicineName) {
		this.id = id;
		this.medicineName = medicineName;
	}
}
