/*
 * Holds ten sub-target slots in thirty separate fields, each slot pairing an integer type id with
 * an English and a Finnish name. The index-based getters and setters dispatch an index of 0–9 to
 * the numbered per-slot accessors, so callers can loop over slots instead of naming each field.
 * getTargetTypeMapEN and getTargetTypeMapFI walk the slots up to getTargetTypeCount and keep only
 * the named ones, giving index-to-name maps. An index outside 0–9 is never stored: reads fall back
 * to fixed values and writes are dropped.
 */
package com.norvolin.contamination.models;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContaminationTargetMulti extends ContaminationTarget {

	
	public static final String KEY = "targetMulti";
	

	private final int subTargetCount;
	private final int targetTypeCount;

	
	
	/**
	 * Only the two counts are set here; every slot starts with type 0 and null names, so both map
	 * builders return empty maps until names are set.
	 */
	public ContaminationTargetMulti() {
		targetTypeCount = 10;
		subTargetCount = 10;
	}



	/**
	 * Maps a slot index to its English name. Any index outside 0–9, negatives included, returns
	 * "-" rather than throwing, while an index in range returns null if that slot was never set.
	 */
	public String getNameEng(int index) {
		switch (index) {
		case 0: 
			return getNameEng0();
		case 1: 
			return getNameEng1();
		case 2: 
			return getNameEng2();
		case 3: 
			return getNameEng3();
		case 4: 
			return getNameEng4();
		case 5: 
			return getNameEng5();
		case 6: 
			return getNameEng6();
		case 7: 
			return getNameEng7();			
		case 8: 
			return getNameEng8();
		case 9: 
			return getNameEng9();
		default:
			break;
		}
		return "-";
	}
	public String getNameEng0() {
		return nameEng0;
	}
	public String getNameEng1() {
		return nameEng1;
	}
	public String getNameEng2() {
		return nameEng2;
	}
	public String getNameEng3() {
		return nameEng3;
	}
	public String getNameEng4() {
		return nameEng4;
	}
	public String getNameEng5() {
		return nameEng5;
	}
	public String getNameEng6() {
		return nameEng6;
	}
	public String getNameEng7() {
		return nameEng7;
	}
	public String getNameEng8() {
		return nameEng8;
	}
	public String getNameEng9() {
		return nameEng9;
	}

	/**
	 * Same dispatch as getNameEng(int) for the Finnish names, with the same "-" fallback for
	 * out-of-range indices and null for unset slots.
	 */
	public String getNameFin(int index) {
		switch (index) {
		case 0: 
			return getNameFin0();
		case 1: 
			return getNameFin1();
		case 2: 
			return getNameFin2();
		case 3: 
			return getNameFin3();
		case 4: 
			return getNameFin4();
		case 5: 
			return getNameFin5();
		case 6: 
			return getNameFin6();
		case 7: 
			return getNameFin7();			
		case 8: 
			return getNameFin8();
		case 9: 
			return getNameFin9();
		default:
			break;
		}
		return "-";
	}
	
	public String getNameFin0() {
		return nameFin0;
	}

	public String getNameFin1() {
		return nameFin1;
	}

	public String getNameFin2() {
		return nameFin2;
	}

	public String getNameFin3() {
		return nameFin3;
	}

	public String getNameFin4() {
		return nameFin4;
	}

	public String getNameFin5() {
		return nameFin5;
	}

	public String getNameFin6() {
		return nameFin6;
	}

	public String getNameFin7() {
		return nameFin7;
	}

	public String getNameFin8() {
		return nameFin8;
	}

	public String getNameFin9() {
		return nameFin9;
	}

	
	
	
	/**
	 * Returns the literal 10, the number of numbered slots 0–9.
	 */
	public int getSubTargetCount() {
		return 10;
	}

	
	/**
	 * Returns a slot's type id, or 99 for an index outside 0–9. An unset slot in range gives 0,
	 * the int default, so 0 alone does not show that a slot is in use.
	 */
	public int getTargetType(int index) {
		
		switch (index) {
		case 0: 
			return getTargetType0();
		case 1: 
			return getTargetType1();
		case 2: 
			return getTargetType2();
		case 3: 
			return getTargetType3();
		case 4: 
			return getTargetType4();
		case 5: 
			return getTargetType5();
		case 6: 
			return getTargetType6();
		case 7: 
			return getTargetType7();			
		case 8: 
			return getTargetType8();
		case 9: 
			return getTargetType9();
		default:
			break;
		}
		return 99;
	}
	public int getTargetType0() {
		return targetType0;
	}
	public int getTargetType1() {
		return targetType1;
	}
	public int getTargetType2() {
		return targetType2;
	}
	public int getTargetType3() {
		return targetType3;
	}
	public int getTargetType4() {
		return targetType4;
	}
	public int getTargetType5() {
		return targetType5;
	}
	public int getTargetType6() {
		return targetType6;
	}
	public int getTargetType7() {
		return targetType7;
	}
	public int getTargetType8() {
		return targetType8;
	}
	public int getTargetType9() {
		return targetType9;
	}

	
	
	/**
	 * Bounds the loops in both map builders. Raising it past 10 would add indices that hit the "-"
	 * fallback, and those builders would keep "-" because it is not blank.
	 */
	public int getTargetTypeCount() {
		return 10;
	}

	
	
	/**
	 * Builds an ordered map from slot index to English name. A slot whose name is null, empty or
	 * only whitespace is skipped, but each key stays the slot index, so gaps remain: names at 0
	 * and 2 with slot 1 blank give {0=..., 2=...}. LinkedHashMap keeps the keys in ascending slot
	 * order, and each call builds a new map.
	 */
	public Map<Integer, String> getTargetTypeMapEN() {
		Map<Integer, String> targetTypeMapEn = new LinkedHashMap<Integer, String>();
		for (int i = 0; i < getTargetTypeCount(); i++) {
			String current = getNameEng(i);
			if (current != null && current.trim().length() > 0) {
				targetTypeMapEn.put(i, current);
			}
		}
		return targetTypeMapEn;
	}

	/**
	 * Finnish counterpart of getTargetTypeMapEN, with the same filtering and the same slot-index
	 * keys.
	 */
	public Map<Integer, String> getTargetTypeMapFI() {
		Map<Integer, String> targetTypeMapFi = new LinkedHashMap<Integer, String>();
		for (int i = 0; i < getTargetTypeCount(); i++) {
			String current = getNameFin(i);
			if (current != null && current.trim().length() > 0) {
				targetTypeMapFi.put(i, current);
			}
		}
		return targetTypeMapFi;
	}

	
	
	/**
	 * Stores a name into slot 0–9 and silently ignores any other index. A null or blank name is
	 * stored as given, which then drops that slot from getTargetTypeMapEN.
	 */
	public void setNameEng(int index, String name) {
		switch (index) {
		case 0: 
			setNameEng0(name);
			break;
		case 1: 
			setNameEng1(name);
			break;
		case 2: 
			setNameEng2(name);
			break;
		case 3: 
			setNameEng3(name);
			break;
		case 4: 
			setNameEng4(name);
			break;
		case 5: 
			setNameEng5(name);
			break;
		case 6: 
			setNameEng6(name);
			break;
		case 7: 
			setNameEng7(name);			
			break;
		case 8: 
			setNameEng8(name);
			break;
		case 9: 
			setNameEng9(name);
			break;

		default:
			break;
		}
	}
	public void setNameEng0(String name) {
		this.nameEng0 = name;
	}
	public void setNameEng1(String name) {
		this.nameEng1 = name;
	}
	public void setNameEng2(String name) {
		this.nameEng2 = name;
	}
	public void setNameEng3(String name) {
		this.nameEng3 = name;
	}
	public void setNameEng4(String name) {
		this.nameEng4 = name;
	}
	public void setNameEng5(String name) {
		this.nameEng5 = name;
	}
	public void setNameEng6(String name) {
		this.nameEng6 = name;
	}
	public void setNameEng7(String name) {
		this.nameEng7 = name;
	}
	public void setNameEng8(String name) {
		this.nameEng8 = name;
	}
	public void setNameEng9(String name) {
		this.nameEng9 = name;
	}


	
	/**
	 * Finnish counterpart of setNameEng(int, String); an index outside 0–9 is likewise ignored.
	 */
	public void setNameFin(int index, String name) {
		switch (index) {
		case 0: 
			setNameFin0(name);
			break;
		case 1: 
			setNameFin1(name);
			break;
		case 2: 
			setNameFin2(name);
			break;
		case 3: 
			setNameFin3(name);
			break;
		case 4: 
			setNameFin4(name);
			break;
		case 5: 
			setNameFin5(name);
			break;
		case 6: 
			setNameFin6(name);
			break;
		case 7: 
			setNameFin7(name);			
			break;
		case 8: 
			setNameFin8(name);
			break;
		case 9: 
			setNameFin9(name);
			break;

		default:
			break;
		}
	}
	public void setNameFin0(String name) {
		this.nameFin0 = name;
	}
	public void setNameFin1(String name) {
		this.nameFin1 = name;
	}
	public void setNameFin2(String name) {
		this.nameFin2 = name;
	}
	public void setNameFin3(String name) {
		this.nameFin3 = name;
	}
	public void setNameFin4(String name) {
		this.nameFin4 = name;
	}
	public void setNameFin5(String name) {
		this.nameFin5 = name;
	}
	public void setNameFin6(String name) {
		this.nameFin6 = name;
	}
	public void setNameFin7(String name) {
		this.nameFin7 = name;
	}
	public void setNameFin8(String name) {
		this.nameFin8 = name;
	}
	public void setNameFin9(String name) {
		this.nameFin9 = name;
	}

	/**
	 * Stores a type id into slot 0–9 and ignores any other index. The value is not checked, so a
	 * stored 99 reads back the same as the out-of-range fallback of getTargetType.
	 */
	public void setTargetType(int index, int typeId) {
		switch (index) {
		case 0: 
			setTargetType0(typeId);
			break;
		case 1: 
			setTargetType1(typeId);
			break;
		case 2: 
			setTargetType2(typeId);
			break;
		case 3: 
			setTargetType3(typeId);
			break;
		case 4: 
			setTargetType4(typeId);
			break;
		case 5: 
			setTargetType5(typeId);
			break;
		case 6: 
			setTargetType6(typeId);
			break;
		case 7: 
			setTargetType7(typeId);			
			break;
		case 8: 
			setTargetType8(typeId);
			break;
		case 9: 
			setTargetType9(typeId);
			break;
		default:
			break;
		}
	}
	public void setTargetType0(int typeId) {
		this.targetType0 = typeId;
	}
	public void setTargetType1(int typeId) {
		this.targetType1 = typeId;
	}
	public void setTargetType2(int typeId) {
		this.targetType2 = typeId;
	}
	public void setTargetType3(int typeId) {
		this.targetType3 = typeId;
	}
	public void setTargetType4(int typeId) {
		this.targetType4 = typeId;
	}
	public void setTargetType5(int typeId) {
		this.targetType5 = typeId;
	}
	public void setTargetType6(int typeId) {
		this.targetType6 = typeId;
	}
	public void setTargetType7(int typeId) {
		this.targetType7 = typeId;
	}
	public void setTargetType8(int typeId) {
		this.targetType8 = typeId;
	}
	public void setTargetType9(int typeId) {
		this.targetType9 = typeId;
	}
	

	/**
	 * Per-slot type ids, 0 until set.
	 */
	private int targetType0;
	private int targetType1;
	private int targetType2;
	private int targetType3;
	private int targetType4;
	private int targetType5;
	private int targetType6;
	private int targetType7;
	private int targetType8;
	private int targetType9;
	
	/**
	 * Per-slot names, null until set; null or blank entries are left out of the maps.
	 */
	private String nameEng0;
	private String nameEng1;
	private String nameEng2;
	private String nameEng3;
	private String nameEng4;
	private String nameEng5;
	private String nameEng6;
	private String nameEng7;
	private String nameEng8;
	private String nameEng9;
	
	
	private String nameFin0;
	private String nameFin1;
	private String nameFin2;
	private String nameFin3;
	private String nameFin4;
	private String nameFin5;
	private String nameFin6;
	private String nameFin7;
	private String nameFin8;
	private String nameFin9;

}
