/*
 * Plain data holders for Bluetooth scan results. bletype on the base class marks beacon versus
 * other devices, and the non-beacon branch adds blesubtype to tell classic records from BLE or
 * dual-mode ones. CollectorBLE extends the classic fields with advertising data.
 */
package com.meituan.mars.android.collector.provider;

//蓝牙基类
public class CollectorAbsBluetooth{


    public static final byte BLUETOOTH_TYPE_BEACON = 0;			//Beacon设备
    public static final byte BLUETOOTH_TYPE_NO_BEACON = 1; 		//非Beacon设备

    /**
     * The int type is narrowed to a byte, so callers pass the BLUETOOTH_TYPE constants; values
     * outside the byte range would wrap.
     */
    public CollectorAbsBluetooth(int type) {
        bletype = (byte)type;
    }

    public byte bletype = 0;	//Beacon设备类型


    public static class CollectorBeacon extends CollectorAbsBluetooth {

        public CollectorBeacon() {
            super(BLUETOOTH_TYPE_BEACON);
        }

        /**
         * Starts as six zero bytes, the length of a Bluetooth device address.
         */
        public byte[] mac = new byte[6];
        public String uuid;
        public int major;
        public int minor;
        public String name;
        public byte   rssi;
        public byte   txpower;
        public short  age;
        public short  dist;
    }
    public static class CollectorBluetooth extends CollectorAbsBluetooth {

        public CollectorBluetooth() {
            super(BLUETOOTH_TYPE_NO_BEACON);
            blesubtype = BLUETOOTH_SUB_TYPE_CLASSIC;
        }
        /**
         * Lets CollectorBLE keep bletype as non-beacon while choosing its own subtype, BLE or dual
         * mode.
         */
        protected CollectorBluetooth(byte subtype) {
            super(BLUETOOTH_TYPE_NO_BEACON);
            blesubtype = subtype;
        }

        public static final byte BLUETOOTH_SUB_TYPE_CLASSIC = 1;

        //  <--- 基本信息
        public byte[] mac = new byte[6];
        public String name;

        public byte   blesubtype;
    }

    public static class CollectorBLE extends CollectorBluetooth{


        //附加信息
        public byte[] public_address = new byte[6];	//Public地址
        public byte[] random_address = new byte[6];	//Random地址
        public short  flag;							//状态
        public byte   txpower;						//信号强度
        public short  advertise_interval;  			//广播间隔
        public short  slave_connect_interval_min;   //从属连接间隔最小值
        public short  slave_connect_interval_max;   //从属连接间隔最大值
        public String svc_data_uuid;				//Service Data：服务UUID
        public String svc_data_content;				//Service Data：内容
        public String svc_uuid;						//服务UUID
        public String svc_solicitation;				//服务请求
        public short manufac_data_company_code;		//Manufac Data： 厂商编号
        public String manufac_data_content;			//Manufac Data： 厂商自定义内容

        public String uri;							//uri
        public String appearance;					//appearance
        public String local_name;					//本地名
        public String le_feature;					//le功能

        public static final byte BLUETOOTH_SUB_TYPE_BLE = 2;
        public static final byte BLUETOOTH_SUB_TYPE_DUAL_MODE = 3;

        /**
         * Callers pass BLUETOOTH_SUB_TYPE_BLE or BLUETOOTH_SUB_TYPE_DUAL_MODE; the value is stored
         * in blesubtype without any check.
         */
        public CollectorBLE(byte blesubtype) {
            super(blesubtype);
        }
    }

}
