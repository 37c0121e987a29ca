/*
 * Collects constants and small data holders for TaiSEIA appliance messages: string cluster and
 * attribute ids, per-appliance service ids and data values, byte positions inside service, command
 * and register-response payloads, and device type ids with default names. TaiSEIACmdData and
 * TaiSEIAServiceData each hold one service entry as chars, with its data kept as separate high and
 * low parts. TaiSEIASupportList keeps a type → brand → model tree and resolves a config name,
 * letting the most specific match override the broader one. TaiSEIAConfigFile holds one device's
 * info, its service list and its profile list, and looks services up by id, falling back to a
 * numeric comparison when the id strings differ.
 */
package com.teltario.taiseia;

import java.util.ArrayList;
import java.util.Vector;

/**
 * TaiSEIA Definations
 *
 */

public class TaiSEIA_Defs {

	/**
	 * The cluster and attribute ids are kept as decimal strings, not ints, so callers compare or
	 * send them as text.
	 */
	public static final String TAISEIA_CLUSTER_ID = "65450";
	public static final String TAISEIA_ATTRIBUTE_TYPE_ID = "66";
	public static final String TAISEIA_ATTRIBUTE_PAYLOAD_SEND_ID = "0";
	public static final String TAISEIA_ATTRIBUTE_PAYLOAD_RECEIVE_ID = "1";
	public static final String TAISEIA_ATTRIBUTE_PAYLOAD_REGISTER_ID = "2";
	public static final String TAISEIA_ATTRIBUTE_PAYLOAD_SERVICE_REPORT_ID = "3";

    /**
     * Service ids are only unique within one appliance kind: AC, fan and dehumidifier each start
     * again at 0, so the appliance type must be known before an id is read.
     */
    public static final int TAISEIA_SERVICE_ID_AC_POWER = 0;
    public static final int TAISEIA_SERVICE_ID_AC_MODE = 1;
    public static final int TAISEIA_SERVICE_ID_AC_FAN_SPEED = 2;
	public static final int TAISEIA_SERVICE_ID_AC_TEMPERATURE = 3;
	public static final int TAISEIA_SERVICE_ID_AC_TEMPERATURE_SETTING = 3;
	public static final int TAISEIA_SERVICE_ID_AC_TEMPERATURE_DISPLAY = 4;
    public static final int TAISEIA_SERVICE_ID_AC_TIMER = 12;

    public static final int TAISEIA_SERVICE_DATA_AC_POWER_OFF = 0;
    public static final int TAISEIA_SERVICE_DATA_AC_POWER_ON = 1;
    public static final int TAISEIA_SERVICE_DATA_AC_MODE_COLD = 0;
    public static final int TAISEIA_SERVICE_DATA_AC_MODE_DE = 1;
    public static final int TAISEIA_SERVICE_DATA_AC_MODE_NORMAL = 2;
    public static final int TAISEIA_SERVICE_DATA_AC_MODE_AUTO = 3;
    public static final int TAISEIA_SERVICE_DATA_AC_MODE_HEAT = 4;
    /**
     * These fan-speed levels go from 0 (auto) to 4 and sit among the AC data values even though
     * their names use the SERVICE_ID prefix.
     */
    public static final int TAISEIA_SERVICE_ID_AC_FAN_SPEED_AUTO = 0;
    public static final int TAISEIA_SERVICE_ID_AC_FAN_SPEED_LEVEL_1 = 1;
    public static final int TAISEIA_SERVICE_ID_AC_FAN_SPEED_LEVEL_2 = 2;
    public static final int TAISEIA_SERVICE_ID_AC_FAN_SPEED_LEVEL_3 = 3;
    public static final int TAISEIA_SERVICE_ID_AC_FAN_SPEED_LEVEL_4 = 4;
    public static final int TAISEIA_SERVICE_DATA_AC_TIMER_OFF = 0;
    public static final int TAISEIA_SERVICE_DATA_AC_TIMER_01 = 1;
    public static final int TAISEIA_SERVICE_DATA_AC_TIMER_02 = 2;
    public static final int TAISEIA_SERVICE_DATA_AC_TIMER_03 = 3;
    public static final int TAISEIA_SERVICE_DATA_AC_TIMER_04 = 4;
    public static final int TAISEIA_SERVICE_DATA_AC_TIMER_05 = 5;

	public static final int TAISEIA_SERVICE_ID_FAN_POWER = 0;
	public static final int TAISEIA_SERVICE_ID_FAN_MODE = 1;
	public static final int TAISEIA_SERVICE_ID_FAN_SPEED = 2;
	public static final int TAISEIA_SERVICE_ID_FAN_DISPLAY_TEMPERATURE = 3;
	public static final int TAISEIA_SERVICE_ID_FAN_SWING = 5;
	public static final int TAISEIA_SERVICE_ID_FAN_TIMER = 10;

	public static final int TAISEIA_SERVICE_DATA_FAN_MODE_01 = 0;
	public static final int TAISEIA_SERVICE_DATA_FAN_MODE_02 = 1;
	public static final int TAISEIA_SERVICE_DATA_FAN_MODE_03 = 2;
	public static final int TAISEIA_SERVICE_DATA_FAN_MODE_04 = 3;
	public static final int TAISEIA_SERVICE_DATA_FAN_MODE_05 = 4;
	public static final int TAISEIA_SERVICE_DATA_FAN_POWER_OFF = 0;
	public static final int TAISEIA_SERVICE_DATA_FAN_POWER_ON = 1;
	/**
	 * The fan timer values double (1, 2, 4, 8) rather than stepping by one as the AC and
	 * dehumidifier timers do (1 to 5).
	 */
	public static final int TAISEIA_SERVICE_DATA_FAN_TIMER_OFF = 0;
	public static final int TAISEIA_SERVICE_DATA_FAN_TIMER_01 = 1;
	public static final int TAISEIA_SERVICE_DATA_FAN_TIMER_02 = 2;
	public static final int TAISEIA_SERVICE_DATA_FAN_TIMER_04 = 4;
	public static final int TAISEIA_SERVICE_DATA_FAN_TIMER_08 = 8;
	public static final int TAISEIA_SERVICE_DATA_FAN_SWING_OFF = 0;
	public static final int TAISEIA_SERVICE_DATA_FAN_SWING_ON = 1;

	public static final int TAISEIA_SERVICE_ID_DEHUMIDIFIER_POWER = 0;
	public static final int TAISEIA_SERVICE_ID_DEHUMIDIFIER_MODE = 1;
	public static final int TAISEIA_SERVICE_ID_DEHUMIDIFIER_TIMER = 2;
	public static final int TAISEIA_SERVICE_ID_DEHUMIDIFIER_HUMIDITY = 3;
	public static final int TAISEIA_SERVICE_ID_DEHUMIDIFIER_DE_LEVEL = 4;
	public static final int TAISEIA_SERVICE_ID_DEHUMIDIFIER_NOW_HUMIDITY = 7;
	public static final int TAISEIA_SERVICE_ID_DEHUMIDIFIER_NANOE_MODE = 13;
	public static final int TAISEIA_SERVICE_ID_DEHUMIDIFIER_SPEED = 14;

	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_TIMER_OFF = 0;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_TIMER_01 = 1;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_TIMER_02 = 2;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_TIMER_03 = 3;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_TIMER_04 = 4;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_TIMER_05 = 5;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_POWER_OFF = 0 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_POWER_ON = 1 ;
	/**
	 * Each target-humidity value equals its own percentage, so a reading of 55 needs no table
	 * lookup to mean 55 percent.
	 */
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_40 = 40 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_45 = 45 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_50 = 50 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_55 = 55 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_60 = 60 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_65 = 65 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_70 = 70 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_75 = 75 ;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_DE_PERCENT_80 = 80 ;

	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_AUTO = 0;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_DE = 1;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_CONTI = 2;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_DRY = 3;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_AIR = 4;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_ANTI = 5;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_NORMAL = 6;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_CONFOR = 7;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_MODE_LOW_DE = 8;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_NANODE_MODE_OFF = 0;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_NANODE_MODE_ON = 1;

	/**
	 * Byte positions in a three-element service payload: id at 0, then the data high byte at 1 and
	 * the low byte at 2.
	 */
	public static final char TAISEIA_SERVICE_PAYLOAD_INDEX_ID = 0;
	public static final char TAISEIA_SERVICE_PAYLOAD_INDEX_HIGHBYTE = 1;
	public static final char TAISEIA_SERVICE_PAYLOAD_INDEX_LOWBYTE = 2;
	public static final char TAISEIA_SERVICE_PAYLOAD_TOTAL_SIZE = 3;

	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_SPEED_01 = 1;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_SPEED_02 = 2;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_SPEED_03 = 3;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_SPEED_04 = 4;
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_SPEED_05 = 5;
	/**
	 * Auto is 0 and the numbered speeds are 1 to 5, so any non-zero value is a fixed speed.
	 */
	public static final int TAISEIA_SERVICE_DATA_DEHUMIDIFIER_SPEED_AUTO = 0;

    /**
     * Device type ids are stored as char, which is an unsigned 16-bit type in Java, so they can
     * index arrays directly.
     */
    public static final char TAISEIA_DEV_AC_TYPE_ID = 1;
	public static final char TAISEIA_DEV_REFRIGRATOR_TYPE_ID = 2;
	public static final char TAISEIA_DEV_WM_TYPE_ID = 3;
	public static final char TAISEIA_DEV_DEHUMIDIFIER_TYPE_ID = 4;
	public static final char TAISEIA_DEV_TV_TYPE_ID = 5;
	public static final char TAISEIA_DEV_DRYER_TYPE_ID = 6;
	public static final char TAISEIA_DEV_HEATER_TYPE_ID = 7;
	public static final char TAISEIA_DEV_CLEANER_TYPE_ID = 8;
	public static final char TAISEIA_DEV_E_POT_TYPE_ID = 9;
	public static final char TAISEIA_DEV_DISPENSER_TYPE_ID = 10;
	public static final char TAISEIA_DEV_COOKER_TYPE_ID = 11;
	public static final char TAISEIA_DEV_DISHWASHER_TYPE_ID = 12;
	public static final char TAISEIA_DEV_MICROWAVE_OVEAN_TYPE_ID = 13;
	public static final char TAISEIA_DEV_HOTTER_EXCHANGER_TYPE_ID = 14;
	public static final char TAISEIA_DEV_FAN_TYPE_ID = 15;
	/**
	 * 19 lies past the last index (15) of TAISEIA_TYPE_DEFAULT_NAME, so that table cannot be
	 * indexed with this id without an ArrayIndexOutOfBoundsException.
	 */
	public static final char TAISEIA_DEV_OLD_FAN_TYPE_ID = 19;

	/**
	 * Held as char rather than int; every listed rate, the largest being 57600, fits below char's
	 * limit of 65535, so each value is unchanged when widened back to int.
	 */
	public static final char[] TAISEIA_BAUD_RATES = { 1200 , 2400 , 9600 , 19200 , 38400 , 57600};

	/**
	 * Positions in a six-element command payload: length at 0, then type id, service id, data high
	 * byte and data low byte at 1 through 4.
	 */
	public static final char TAISEIA_COMMAND_PAYLOAD_INDEX_LENGTH = 0;
    public static final char TAISEIA_COMMAND_PAYLOAD_INDEX_TYPEID = 1;
	public static final char TAISEIA_COMMAND_PAYLOAD_INDEX_SERVICE = 2;
	public static final char TAISEIA_COMMAND_PAYLOAD_INDEX_HIGHBYTE = 3;
	public static final char TAISEIA_COMMAND_PAYLOAD_INDEX_LOWBYTE = 4;
	public static final char TAISEIA_COMMAND_PAYLOAD_TOTAL_SIZE = 6;

    /**
     * In the register response the type id's low byte (index 6) comes before its high byte (index
     * 7), the reverse of the high-then-low order used in the command and service payloads.
     */
    public static final char TAISEIA_REGISTER_RES_INDEX_LENGTH = 0;
	public static final char TAISEIA_REGISTER_RES_INDEX_UNIVERSE = 1;
	public static final char TAISEIA_REGISTER_RES_INDEX_CLASSID = 2;
	public static final char TAISEIA_REGISTER_RES_INDEX_SAANET_VER_MASTER = 3;
	public static final char TAISEIA_REGISTER_RES_INDEX_SAANET_VER_SLAVE = 4;
	public static final char TAISEIA_REGISTER_RES_INDEX_BAUDRATE = 5;
	public static final char TAISEIA_REGISTER_RES_INDEX_TYPEID_LOW = 6;
	public static final char TAISEIA_REGISTER_RES_INDEX_TYPEID_HIGH = 7;
	public static final char TAISEIA_REGISTER_RES_INDEX_BRAND = 8;

	/**
	 * Write is 1 and read is 0, both as chars, to match the other byte-sized fields.
	 */
	public static final char TAISEIA_WRITE = 1;
	public static final char TAISEIA_READ = 0;


	/**
	 * Indexed by device type id: index 0 is the "NONE" placeholder, so id 4 gives "DEHUMIDIFIER"
	 * and id 15 gives "FAN"; the array has 16 entries, indices 0 to 15.
	 */
	public static final String[] TAISEIA_TYPE_DEFAULT_NAME = {
		"NONE",
        "AC",
		"REFRIGERATOR", //2
	    "WM", // 3
	    "DEHUMIDIFIER",
	    "TV",
	    "DRYER",
	    "HEATER",
	    "CLEANER", //8
	    "E-POT", // 9
	    "DISPENSER",
	    "COOKER",
	    "DISHDRYER",
	    "MICROWAVE-OVEAN",
	    "HOTTER-EXCHANGER", //14
	    "FAN"
	};

    public enum TAISEIA_PAYLOAD_TYPE{
        TYPE_NEW_DEVICE,
        TYPE_CMD_RECEIVE
    }

    /**
     * Holds one command as four chars: the device type, the service id and the data split into
     * high and low parts; any combining of the two parts is left to the caller.
     */
    public static class TaiSEIACmdData
    {
        private char m_typeID = 0;
        private char m_serviceID = 0;

        private char m_dataHigh = 0;
        private char m_dataLow = 0;

        public char getTypeID() {
            return m_typeID;
        }

        public void setTypeID(char m_typeID) {
            this.m_typeID = m_typeID;
        }

        public char getServiceID() {
            return m_serviceID;
        }

        public void setServiceID(char m_serviceID) {
            this.m_serviceID = m_serviceID;
        }

        public char getDataHigh() {
            return m_dataHigh;
        }

        public void setDataHigh(char m_dataHigh) {
            this.m_dataHigh = m_dataHigh;
        }

        public char getDataLow() {
            return m_dataLow;
        }

        public void setDataLow(char m_dataLow) {
            this.m_dataLow = m_dataLow;
        }
    }

	/**
	 * Same layout as TaiSEIACmdData but without a type id, matching the three positions of the
	 * service payload constants.
	 */
	public static class TaiSEIAServiceData
	{
		private char m_serviceID = 0;
		private char m_dataHigh = 0;
		private char m_dataLow = 0;

		public char getServiceID() {
			return m_serviceID;
		}

		public void setServiceID(char m_serviceID) {
			this.m_serviceID = m_serviceID;
		}

		public char getDataHigh() {
			return m_dataHigh;
		}

		public void setDataHigh(char m_dataHigh) {
			this.m_dataHigh = m_dataHigh;
		}

		public char getDataLow() {
			return m_dataLow;
		}

		public void setDataLow(char m_dataLow) {
			this.m_dataLow = m_dataLow;
		}
	}

	//--------------Supported type / brand / model list---------------------------------------
	public static class TaiSEIASupportList
	{
		/**
		 * Root of the type → brand → model tree; getConfigName and both add methods walk it in
		 * insertion order.
		 */
		private ArrayList<TypeInfo> m_typeInfo = new ArrayList<TypeInfo>();

		/**
		 * A leaf of the tree: a model name and the config used when that exact model is requested.
		 */
		public static class ModelInfo{
			private String m_model;
			private String m_config;

			public ModelInfo(String m, String c){
				m_model = m;
				m_config = c;
			}

			public String getModel(){
				return m_model;
			}

			public String getConfig(){
				return m_config;
			}
		}

		public static class BrandInfo{
			private String m_brandName;
			private String m_config;
			private ArrayList<ModelInfo> m_modelList;

			/**
			 * Stores the given list itself, so addModelInfo later appends to this same list, which
			 * must therefore be non-null and mutable.
			 */
			public BrandInfo(String bName,String c,ArrayList<ModelInfo> modelList){
				m_brandName = bName;
				m_config = c;
				m_modelList = modelList;
			}

			public String getBrandName(){
				return m_brandName;
			}

			public String getConfig(){
				return m_config;
			}

			public ArrayList<ModelInfo> getModelList()
			{
				return m_modelList;
			}
		}

		public static class TypeInfo{
			private String m_typeName;
			private String m_config;
			private ArrayList<BrandInfo> m_brandlList ;

			/**
			 * The brand list is stored as passed in; addBrandInfo appends to it, so it must be
			 * non-null and mutable.
			 */
			public TypeInfo(String tName,String c,ArrayList<BrandInfo> BrandList){
				m_typeName = tName;
				m_config = c;
				m_brandlList = BrandList;
			}

			public String getTypeName(){
				return m_typeName;
			}

			public String getConfig(){
				return m_config;
			}

			public ArrayList<BrandInfo> getBrandList(){
				return m_brandlList;
			}
		}

		/**
		 * Walks the tree and lets each deeper match overwrite config: a matching type sets its
		 * config, a matching brand under it overrides that, and a matching model overrides again.
		 * For example, type "AC" and brand "X" both matching but model "Z" missing gives brand X's
		 * config. No matching type gives "". Loops never break, so with duplicate names the last
		 * match wins.
		 */
		public String getConfigName(String tName,String bName,String mName)
		{
			String config = "";

			for (TypeInfo typeInfo : m_typeInfo)
			{
				if (typeInfo.getTypeName().equals(tName) == true)
				{
					config = typeInfo.getConfig();

					for (BrandInfo brandInfo : typeInfo.getBrandList())
					{
						if(brandInfo.getBrandName().equals(bName) == true)
						{
							config = brandInfo.getConfig();


							// A model's name may be null; such entries are skipped, while a null
							// type or brand name would throw a NullPointerException on equals.
							for (ModelInfo modelInfo : brandInfo.getModelList()) {

								if (modelInfo.getModel() != null && modelInfo.getModel().equals(mName) == true) {
									config = modelInfo.getConfig();
								}
							}
						}
					}
				}
			}

			return config;
		}

		/**
		 * Returns the internal list itself, so changes made through it are seen by getConfigName.
		 */
		public ArrayList<TypeInfo> getTypelist()
		{
			return m_typeInfo;
		}

		public void addTypeInfo(TypeInfo typeInfo)
		{
			m_typeInfo.add(typeInfo);
		}

		/**
		 * Appends the brand to every type whose name matches, so duplicate type names all receive
		 * the same BrandInfo instance. If no type matches, the brand is dropped without any error.
		 */
		public void addBrandInfo(String typeName ,BrandInfo brandInfo )
		{
			for (int i = 0;i < m_typeInfo.size(); i++)
			{
				if (m_typeInfo.get(i).getTypeName().equals(typeName) == true)
				{
					m_typeInfo.get(i).getBrandList().add(brandInfo);
				}
			}
		}

		/**
		 * Appends the model under every matching type and brand pair; when none matches, the model
		 * is quietly dropped, so the type and brand must be added first.
		 */
		public void addModelInfo(String typeName ,String brandName,ModelInfo modelinfo )
		{
			for (TypeInfo typeInfo : m_typeInfo)
			{
				if (typeInfo.getTypeName().equals(typeName) == true)
				{
					for (BrandInfo brandInfo : typeInfo.getBrandList())
					{
						if (brandInfo.getBrandName().equals(brandName) == true)
						{
							brandInfo.getModelList().add(modelinfo);
						}
					}
				}
			}
		}
	}
	//--------------TaiSEIA config file content--------------
	public static class TaiSEIAConfigFile
	{
		/*
		CONFIG
			INFO
				BRAND
				TYPE
				DESCRIPTION
			SERVICE LIST
				SERVICE data list...
				SERVICE data list...
				SERVICE data list...
			PROFILE list
				control data...
				control data...
				control data...
		 */
		private DeviceInfo m_devInfo = null;
		/**
		 * Both vectors start empty and are filled through the references their getters return,
		 * since the class has no add methods of its own.
		 */
		private Vector<ServiceData> m_vecServiceData = new Vector<ServiceData>();
		private Vector<ProfileData> m_vecProfileData = new Vector<ProfileData>();

		public TaiSEIAConfigFile(DeviceInfo info)
		{
			m_devInfo = info;
		}

		public DeviceInfo getDeviceInfo()
		{
			return m_devInfo;
		}

		public Vector<ServiceData> getServiceData()
		{
			return m_vecServiceData;
		}

		public Vector<ProfileData> getProfileData()
		{
			return m_vecProfileData;
		}



		/**
		 * Returns the control parameters of the profile whose description equals des, or null if
		 * none does; with duplicate descriptions the last one wins. des must be non-null because
		 * equals is called on it.
		 */
		public CotrolParameters getControlparametersBydes(String des){
			CotrolParameters controlparameters = null;

			for(ProfileData profiledata : m_vecProfileData){
				if(des.equals(profiledata.getDescription())){
					controlparameters = profiledata.getCotrolParameters();
				}
			}

			return controlparameters;
		}

		/**
		 * Matches on the exact string first and otherwise compares both ids as integers, so "03"
		 * finds a service stored as "3". Returns the matching service's own live vector, or null
		 * if no service matches; the last match wins.
		 */
		public Vector<ServicePairData> getServicePairDataById(String id)
		{
			Vector<ServicePairData> servicePairDataList = null;

			for (ServiceData serviceData : m_vecServiceData)
			{
				// Integer.parseInt runs only when the strings differ, and then a non-numeric id on
				// either side throws NumberFormatException and ends the search.
				if (id.equals(serviceData.getID()) || Integer.parseInt(id) == Integer.parseInt(serviceData.getID()) )
				{
					servicePairDataList= serviceData.getServicePairData();
				}
			}

			return servicePairDataList;
		}

		/**
		 * Returns "" when no service matches; a null unit on a matching service leaves the value
		 * from any earlier match in place instead of overwriting it.
		 */
		public String getUnitById(String id){

			String unit = "";

			for (ServiceData serviceData : m_vecServiceData)
			{
				if (id.equals(serviceData.getID()) || Integer.parseInt(id) == Integer.parseInt(serviceData.getID()) )
				{
					if (serviceData.getUnit() != null)
					{
						unit = serviceData.getUnit();
					}
				}
			}

			return unit;
		}

		/**
		 * Returns "" when nothing matches, but unlike getUnitById it copies a null type straight
		 * through, so a caller can receive null.
		 */
		public String getTypeById(String id){

			String type = "";

			for (ServiceData serviceData : m_vecServiceData)
			{
				if (id.equals(serviceData.getID()) || Integer.parseInt(id) == Integer.parseInt(serviceData.getID()) )
				{
					type= serviceData.getType();
				}
			}

			return type;
		}

		/**
		 * Pairs a description with the control parameters that getControlparametersBydes returns
		 * for it.
		 */
		public static class ProfileData
		{
			private String m_description;
			private CotrolParameters m_controlParameters;

			public ProfileData (String description,CotrolParameters controlParameters)
			{
				m_description = description;
				m_controlParameters = controlParameters;
			}

			public String getDescription() {
				return m_description;
			}

			public CotrolParameters getCotrolParameters()
			{
				return m_controlParameters;
			}
		}

		public static class CotrolParameters
		{
			private String m_cluster;
			private String m_command;
			private String m_payload;
			private String m_value;

			/**
			 * The constructor takes value before payload, which is not the order of the fields, so
			 * callers must pass arguments in the order cluster, command, value, payload.
			 */
			public CotrolParameters(String cluster,String command, String value, String payload)
			{
				m_cluster = cluster;
				m_command = command;
				m_payload = payload;
				m_value = value;
			}

			public String getPayload()
			{
				return m_payload;
			}

			public String getCluster(){
				return m_cluster;
			}

			public String getCommand(){
				return m_command;
			}

			public String getValue(){
				return m_value;
			}
		}

		/**
		 * One value-and-description pair in a service's list, as returned by
		 * getServicePairDataById.
		 */
		public static class ServicePairData {
			private String m_value;
			private String m_description;

			public ServicePairData(String value, String description)
			{
				m_value = value;
				m_description = description;
			}

			public String getValue()
			{
				return m_value;
			}

			public String getDescription()
			{
				return m_description;
			}
		}

		/**
		 * Id, type and unit are plain strings; the id lookups in the outer class need the id to be
		 * numeric unless it matches the requested id exactly.
		 */
		public static class ServiceData{
			private Vector<ServicePairData> m_vecServicePairData = new Vector<ServicePairData>();
			private String m_id;
			private String m_type;
			private String m_description;
			private String m_unit;

			public ServiceData(String id, String type, String description, String unit)
			{
				m_id = id;
				m_type = type;
				m_description = description;
				m_unit = unit;
			}

			public String getID()
			{
				return m_id;
			}

			public String getType()
			{
				return m_type;
			}

			public String getDescription()
			{
				return m_description;
			}

			public String getUnit()
			{
				return m_unit;
			}

			/**
			 * Appends in call order, and getServicePairData returns this same vector, so its
			 * contents reflect every later addition.
			 */
			public void addServicePairData(ServicePairData servicePairData)
			{
				m_vecServicePairData.addElement(servicePairData);
			}

			public Vector<ServicePairData> getServicePairData()
			{
				return m_vecServicePairData;
			}
		}

		/**
		 * Device-level info for the config file: the brand name, the type name and a free-form
		 * description.
		 */
		public static class DeviceInfo{
			private String m_brandName;
			private String m_type;
			private String m_description;

			public DeviceInfo(String name,String type ,String des)
			{
				m_brandName = name;
				m_type = type;
				m_description = des;
			}

			public String getBrandName()
			{
				return m_brandName;
			}

			public String getType()
			{
				return m_type;
			}

			public String getDescription ()
			{
				return m_description;
			}
		}
	}
}
