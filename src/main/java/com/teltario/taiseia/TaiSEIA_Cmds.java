/*
 * Holds ready-made command tables for four appliance groups, with no methods, so callers only read
 * the constants. Each command is a five-element array of decimal strings laid out as payload
 * length, device code, type code and two data values. The tables are grouped by device code: 1 for
 * the AC entries, 15 for the fan, 19 for the old fan and 4 for the dehumidifier. Within each
 * device, the entries are grouped by type code. The int constants at the top describe the payload
 * that the arrays follow.
 */
package com.teltario.taiseia;

/**
 * Every array is public static final, but final fixes only the reference, so a caller that writes
 * into an element changes that command for every other user; treat the arrays as read-only.
 */
public class TaiSEIA_Cmds {
    
    /**
     * Every command array below starts with "6", the same value as this constant; keep the two in
     * step if the payload size changes.
     */
    public static final int TAISEIA_PAYLOAD_LENGTH = 6;
    public static final int TAISEIA_PAYLOD_DATABYTE_LOW = 0;
    public static final int TAISEIA_PAYLOD_DATABYTE_HIGH = 1;
    /**
     * 0x80 is 128, and every type code used in the tables below is 128 or higher, from 128 up to
     * 142.
     */
    public static final int TAISEIA_PAYLOD_TYPE_START_INDEX = 0x80;
    public static final int TAISEIA_PAYLOD_TYPE_ID_TRANSPORT_INDEX = 0xEA00;
    
    /**
     * Power commands for each device use type 128, with the state in the last element, 1 for on
     * and 0 for off.
     */
    public static final String TAISEIA_AC_POWER_ON[] =	{"6","1", "128","0","1"};	// { 6, DEVICE, TYPE, DATA1, DATA2 ... }
	public static final String TAISEIA_AC_POWER_OFF[] = {"6","1", "128","0","0"};
	
	/**
	 * The last element is the temperature value itself, 20 through 30, with the first data element
	 * left at 0.
	 */
	public static final String TAISEIA_AC_TEMP_SET_20[] = {"6","1", "131","0","20"};
	public static final String TAISEIA_AC_TEMP_SET_21[] = {"6","1", "131","0","21"};
	public static final String TAISEIA_AC_TEMP_SET_22[] = {"6","1", "131","0","22"};
	public static final String TAISEIA_AC_TEMP_SET_23[] = {"6","1", "131","0","23"};
	public static final String TAISEIA_AC_TEMP_SET_24[] = {"6","1", "131","0","24"};
	public static final String TAISEIA_AC_TEMP_SET_25[] = {"6","1", "131","0","25"};
	public static final String TAISEIA_AC_TEMP_SET_26[] = {"6","1", "131","0","26"};
	public static final String TAISEIA_AC_TEMP_SET_27[] = {"6","1", "131","0","27"};
	public static final String TAISEIA_AC_TEMP_SET_28[] = {"6","1", "131","0","28"};
	public static final String TAISEIA_AC_TEMP_SET_29[] = {"6","1", "131","0","29"};
	public static final String TAISEIA_AC_TEMP_SET_30[] = {"6","1", "131","0","30"};
	
	/**
	 * AUTO sends 0, so LV1 to LV4 line up directly with data values 1 to 4.
	 */
	public static final String TAISEIA_AC_FAN_SPEED_AUTO[] = {"6","1", "130","0","0"};
	public static final String TAISEIA_AC_FAN_SPEED_LV1[] = {"6","1", "130","0","1"};
	public static final String TAISEIA_AC_FAN_SPEED_LV2[] = {"6","1", "130","0","2"};
	public static final String TAISEIA_AC_FAN_SPEED_LV3[] = {"6","1", "130","0","3"};
	public static final String TAISEIA_AC_FAN_SPEED_LV4[] = {"6","1", "130","0","4"};
	
	/**
	 * Type 129 carries the mode for the AC, the fan and the dehumidifier, but the speed for the
	 * old fan, so a type code only has meaning together with its device code.
	 */
	public static final String TAISEIA_AC_MODE_COLD[] = {"6","1", "129","0","0"};
	public static final String TAISEIA_AC_MODE_DEHUMIDITY[] = {"6","1", "129","0","1"};
	public static final String TAISEIA_AC_MODE_FAN[] = {"6","1", "129","0","2"};
	public static final String TAISEIA_AC_MODE_AUTO[] = {"6","1", "129","0","3"};
	public static final String TAISEIA_AC_MODE_WARM[] = {"6","1", "129","0","4"};
	
	/**
	 * The timer values rise in steps of 60, spread over two data elements, with the first one
	 * holding the high part.
	 */
	public static final String TAISEIA_AC_TIMER_OFF[] = {"6","1", "140","0","0"};
	public static final String TAISEIA_AC_TIMER_1[] = {"6","1", "140","0","60"};
	public static final String TAISEIA_AC_TIMER_2[] = {"6","1", "140","0","120"};
	public static final String TAISEIA_AC_TIMER_3[] = {"6","1", "140","0","180"};
	public static final String TAISEIA_AC_TIMER_4[] = {"6","1", "140","0","240"};
	/**
	 * The value exceeds 255, so it is split as 1 × 256 + 44 = 300, which continues the 60, 120,
	 * 180, 240 series.
	 */
	public static final String TAISEIA_AC_TIMER_5[] = {"6","1", "140","1","44"};
	
	/**
	 * Device code 15 reuses the same type codes as the AC for power (128) and speed (130).
	 */
	public static final String TAISEIA_FAN_POWER_ON[] = {"6","15", "128","0","1"};
	public static final String TAISEIA_FAN_POWER_OFF[] = {"6","15", "128","0","0"};
	
	public static final String TAISEIA_FAN_SPEED_LV1[] = {"6","15", "130","0","1"};
	public static final String TAISEIA_FAN_SPEED_LV2[] = {"6","15", "130","0","2"};
	public static final String TAISEIA_FAN_SPEED_LV3[] = {"6","15", "130","0","3"};
	public static final String TAISEIA_FAN_SPEED_LV4[] = {"6","15", "130","0","4"};
	public static final String TAISEIA_FAN_SPEED_LV5[] = {"6","15", "130","0","5"};
	public static final String TAISEIA_FAN_SPEED_LV6[] = {"6","15", "130","0","6"};
	public static final String TAISEIA_FAN_SPEED_LV7[] = {"6","15", "130","0","7"};
	
	/**
	 * Modes 01 to 05 send data values 0 to 4, one below the number in the name.
	 */
	public static final String TAISEIA_FAN_MODE_01[] = {"6","15", "129","0","0"};
	public static final String TAISEIA_FAN_MODE_02[] = {"6","15", "129","0","1"};
	public static final String TAISEIA_FAN_MODE_03[] = {"6","15", "129","0","2"};
	public static final String TAISEIA_FAN_MODE_04[] = {"6","15", "129","0","3"};
	public static final String TAISEIA_FAN_MODE_05[] = {"6","15", "129","0","4"};
	
	/**
	 * Type 133 appears only in the fan table; 1 means swing on and 0 means off.
	 */
	public static final String TAISEIA_FAN_SWING_ON[] = {"6","15", "133","0","1"};
	public static final String TAISEIA_FAN_SWING_OFF[] = {"6","15", "133","0","0"};
	
	/**
	 * Unlike the other timers, the fan timer puts its value in the first data element and leaves
	 * the second at 0.
	 */
	public static final String TAISEIA_FAN_TIMER_OFF[] = {"6","15", "138","0","0"};
	/**
	 * The values 1, 2, 4 and 8 are taken from the constant names; there is no entry for 3.
	 */
	public static final String TAISEIA_FAN_TIMER_1[] = {"6","15", "138","1","0"};		
	public static final String TAISEIA_FAN_TIMER_2[] = {"6","15", "138","2","0"};		
	public static final String TAISEIA_FAN_TIMER_4[] = {"6","15", "138","4","0"};		
	public static final String TAISEIA_FAN_TIMER_8[] = {"6","15", "138","8","0"};		
	
	
	/**
	 * Device code 19 uses a different set of type codes from device 15, so commands cannot be
	 * copied from one fan table to the other.
	 */
	public static final String TAISEIA_OLD_FAN_POWER_ON[] = {"6","19", "128","0","1"};
	public static final String TAISEIA_OLD_FAN_POWER_OFF[] = {"6","19", "128","0","0"};
	
	/**
	 * Levels LV1 to LV8 send values 0 to 7, so the data value is the level minus one, unlike the
	 * newer fan, where LV1 sends 1.
	 */
	public static final String TAISEIA_OLD_FAN_SPEED_LV1[] = {"6","19", "129","0","0"};
	public static final String TAISEIA_OLD_FAN_SPEED_LV2[] = {"6","19", "129","0","1"};
	public static final String TAISEIA_OLD_FAN_SPEED_LV3[] = {"6","19", "129","0","2"};
	public static final String TAISEIA_OLD_FAN_SPEED_LV4[] = {"6","19", "129","0","3"};
	public static final String TAISEIA_OLD_FAN_SPEED_LV5[] = {"6","19", "129","0","4"};
	public static final String TAISEIA_OLD_FAN_SPEED_LV6[] = {"6","19", "129","0","5"};
	public static final String TAISEIA_OLD_FAN_SPEED_LV7[] = {"6","19", "129","0","6"};
	public static final String TAISEIA_OLD_FAN_SPEED_LV8[] = {"6","19", "129","0","7"};
	
	/**
	 * The old fan timer is type 131, which the AC uses for temperature and the dehumidifier for
	 * humidity percent, and it takes one step per value from 0 to 9.
	 */
	public static final String TAISEIA_OLD_FAN_TIMER_OFF[] = {"6","19", "131","0","0"};
	public static final String TAISEIA_OLD_FAN_TIMER_1[] = {"6","19", "131","0","1"};
	public static final String TAISEIA_OLD_FAN_TIMER_2[] = {"6","19", "131","0","2"};
	public static final String TAISEIA_OLD_FAN_TIMER_3[] = {"6","19", "131","0","3"};
	public static final String TAISEIA_OLD_FAN_TIMER_4[] = {"6","19", "131","0","4"};
	public static final String TAISEIA_OLD_FAN_TIMER_5[] = {"6","19", "131","0","5"};
	public static final String TAISEIA_OLD_FAN_TIMER_6[] = {"6","19", "131","0","6"};
	public static final String TAISEIA_OLD_FAN_TIMER_7[] = {"6","19", "131","0","7"};
	public static final String TAISEIA_OLD_FAN_TIMER_8[] = {"6","19", "131","0","8"};
	public static final String TAISEIA_OLD_FAN_TIMER_9[] = {"6","19", "131","0","9"};
	
	
	/**
	 * Device code 4 covers the dehumidifier. Its power entries follow the same 128 / 1 / 0 pattern
	 * as the other devices.
	 */
	public static final String TAISEIA_DEHUMIDIFIER_POWER_ON[] = {"6","4", "128","0","1"};
	public static final String TAISEIA_DEHUMIDIFIER_POWER_OFF[] = {"6","4", "128","0","0"};
	
	/**
	 * Modes 0 to 9 send their own number as the data value. These lines have no spaces after the
	 * commas, which does not change the strings.
	 */
	public static final String TAISEIA_DEHUMIDIFIER_MODE_0[] = {"6","4","129","0","0"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_1[] = {"6","4","129","0","1"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_2[] = {"6","4","129","0","2"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_3[] = {"6","4","129","0","3"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_4[] = {"6","4","129","0","4"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_5[] = {"6","4","129","0","5"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_6[] = {"6","4","129","0","6"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_7[] = {"6","4","129","0","7"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_8[] = {"6","4","129","0","8"};
	public static final String TAISEIA_DEHUMIDIFIER_MODE_9[] = {"6","4","129","0","9"};
	
	/**
	 * This is type 142, not the 130 that the AC and fan use for speed; 130 is the dehumidifier's
	 * timer type.
	 */
	public static final String TAISEIA_DEHUMIDIFIER_FAN_SPEED_AUTO[] = {"6","4", "142","0","0"};
	public static final String TAISEIA_DEHUMIDIFIER_FAN_SPEED_LV1[] = {"6","4", "142","0","1"};
	public static final String TAISEIA_DEHUMIDIFIER_FAN_SPEED_LV2[] = {"6","4", "142","0","2"};
	public static final String TAISEIA_DEHUMIDIFIER_FAN_SPEED_LV3[] = {"6","4", "142","0","3"};
	public static final String TAISEIA_DEHUMIDIFIER_FAN_SPEED_LV4[] = {"6","4", "142","0","4"};
	public static final String TAISEIA_DEHUMIDIFIER_FAN_SPEED_LV5[] = {"6","4", "142","0","5"};

	
	/**
	 * Type 132 takes the levels 0 to 10 directly, so there are eleven entries, one more than the
	 * mode table.
	 */
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_0[] = {"6","4", "132","0","0"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_1[] = {"6","4", "132","0","1"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_2[] = {"6","4", "132","0","2"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_3[] = {"6","4", "132","0","3"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_4[] = {"6","4", "132","0","4"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_5[] = {"6","4", "132","0","5"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_6[] = {"6","4", "132","0","6"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_7[] = {"6","4", "132","0","7"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_8[] = {"6","4", "132","0","8"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_9[] = {"6","4", "132","0","9"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_LEVEL_10[] = {"6","4", "132","0","10"};
	
	/**
	 * The percent values go from 40 to 80 in steps of 5 and are sent unchanged as the last
	 * element; a value between two steps, such as 42, has no entry.
	 */
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_40[] = {"6","4", "131","0","40"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_45[] = {"6","4", "131","0","45"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_50[] = {"6","4", "131","0","50"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_55[] = {"6","4", "131","0","55"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_60[] = {"6","4", "131","0","60"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_65[] = {"6","4", "131","0","65"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_70[] = {"6","4", "131","0","70"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_75[] = {"6","4", "131","0","75"};
	public static final String TAISEIA_DEHUMIDIFIER_DE_PERCENT_80[] = {"6","4", "131","0","80"};
	
	/**
	 * The hour count 0 to 5 is sent directly under type 130.
	 */
	public static final String TAISEIA_DEHUMIDIFIER_TIMER_HR_0[] = {"6","4", "130","0","0"};
	public static final String TAISEIA_DEHUMIDIFIER_TIMER_HR_1[] = {"6","4", "130","0","1"};
	public static final String TAISEIA_DEHUMIDIFIER_TIMER_HR_2[] = {"6","4", "130","0","2"};
	public static final String TAISEIA_DEHUMIDIFIER_TIMER_HR_3[] = {"6","4", "130","0","3"};
	public static final String TAISEIA_DEHUMIDIFIER_TIMER_HR_4[] = {"6","4", "130","0","4"};
	public static final String TAISEIA_DEHUMIDIFIER_TIMER_HR_5[] = {"6","4", "130","0","5"};
	
	
	
	}
