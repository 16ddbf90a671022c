/*
 * Converts batches of collected device and location records between JSON and a compact
 * little-endian binary layout, in both directions. jsonToBytes encodes up to 400 objects of a
 * JSONArray one at a time into the scratch buffer, using the write helpers and the int, short,
 * long and MAC converters. It appends the Bluetooth list held by a CollectorDataBuilder to each
 * record, adds an 8-byte CRC32, and packs the records back to back. bytesToJson walks the same
 * layout with its own local cursor and uses each record's leading version byte to decide which
 * optional groups follow. Strings travel as a signed length byte followed by UTF-8 bytes, and the
 * shared buffer and offset fields mean one instance should run one jsonToBytes at a time.
 */
package com.meituan.mars.android.collector.provider;

import android.text.TextUtils;

import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectorDataTran {
    /**
     * Caps a batch in both directions. jsonToBytes encodes only the first 400 JSON objects and
     * silently drops the rest, and bytesToJson stops after 400 records even if bytes remain. The
     * encoder also uses this count to size its output area, at 4096 bytes per record.
     */
    private static final int MAX_ITEMS = 400;
    private static String TAG = "CollectorDataTran ";
    /**
     * Scratch area for the single record being encoded. jsonToBytes allocates a fresh 4096-byte
     * array at the start of each record and sets it to null once the record has been copied out.
     * The write helpers index it at offset without any bounds check, so a record whose fields add
     * up to more than 4096 bytes throws ArrayIndexOutOfBoundsException out of jsonToBytes.
     */
    private byte[] buffer;
    /**
     * Write cursor into buffer, shared by jsonToBytes and every write helper. Each helper stores
     * its bytes at offset and then advances it by the number written, so the order of calls is the
     * byte order on the wire. After the Bluetooth section it holds the record length, and it is
     * then grown by 8 for the CRC.
     */
    private int offset;

    /**
     * The cell layouts jsonToBytes knows how to encode. Type 1 cells take 11 bytes (mcc, mnc and
     * lac as shorts, cid as an int, one signal byte), and type 2 cells take 19 bytes (mcc, mnc,
     * sid, nid and bid as shorts, two ints, one signal byte). Any other cgitype in the JSON is
     * written as a zero cell count, so no cell bytes follow.
     */
    private static final int[] CGI_TYPES = new int[]{1, 2};

    /**
     * Holds the charset name used for every string encode and decode here. Passing a charset name
     * to String.getBytes or the String constructor declares UnsupportedEncodingException, which is
     * one reason those calls sit inside try blocks throughout the file.
     */
    private static class HTTP {
        public static final String UTF_8 = "UTF-8";
    }

    /**
     * Reads a little-endian value where byte i adds at bit 8*i, so [0x01,0x02,0,0,0,0,0,0] gives
     * 0x0201 = 513. Masking with 0xff keeps a byte such as 0x80 at 128 instead of sign-extending
     * it to -128. The cast to long happens before the shift, because an int shifted by 32 or more
     * would wrap and lose the upper four bytes. Used for the two timestamps, the device start
     * time, the sensor time and the CRC.
     */
    public static long bytesToLong(byte[] src) {
        long result = 0;
        for (int i = 0; i < src.length; i++) {
            result += (long) (src[i] & 0xff) << (i * 8);
        }
        return result;
    }

    /**
     * Stores one byte at the cursor and advances it by one. Like the other helpers it relies on
     * buffer having been allocated for the current record.
     */
    private void writeByte(byte b) {
        buffer[offset++] = b;
    }

    /**
     * Writes the full BLE entry in exactly the order bytesToJson reads the subtype 2 and 3 branch:
     * type, subtype, MAC, name, flag, four strings, tx power, three interval shorts, two
     * addresses, appearance, company code and three more strings. Changing any step here shifts
     * every later field and every following entry and record. The name goes through writeString
     * with no character limit, so a name whose UTF-8 form exceeds 127 bytes is written as an empty
     * string.
     */
    private void writeBle(CollectorAbsBluetooth.CollectorBLE ble) {
        LogUtils.d("parseBLE OR DUAL");
        writeByte(ble.bletype);
        writeByte(ble.blesubtype);

        writeMac(ble.mac);

        writeString(ble.name);
        writeShort(ble.flag);

        writeLimitedString(ble.svc_uuid, 127);
        writeLimitedString(ble.svc_data_uuid, 127);
        writeLimitedString(ble.svc_data_content, 127);
        writeLimitedString(ble.local_name, 127);

        // Tx power is a single signed byte, while the connection and advertising intervals below
        // are two-byte little-endian shorts.
        writeByte(ble.txpower);
        writeShort(ble.slave_connect_interval_min);
        writeShort(ble.slave_connect_interval_max);
        writeShort(ble.advertise_interval);

        // Both addresses go through writeMac, so a null address becomes six zero bytes, which
        // bytesToJson turns back into an empty string.
        writeMac(ble.public_address);
        writeMac(ble.random_address);

        writeLimitedString(ble.appearance, 127);
        writeShort(ble.manufac_data_company_code);
        writeLimitedString(ble.manufac_data_content, 127);

        writeLimitedString(ble.svc_solicitation, 127);
        writeLimitedString(ble.uri, 127);
        writeLimitedString(ble.le_feature, 127);
    }

    /**
     * Beacon entries carry no subtype byte: the type byte is followed directly by the UUID string.
     * Major and minor are four-byte ints, distance and age are two-byte shorts, and rssi and tx
     * power are single bytes, matching the order bytesToJson reads for type 0.
     */
    private void writeBeacon(CollectorAbsBluetooth.CollectorBeacon beacon) {
        LogUtils.d("parseBeacon");
        writeByte(beacon.bletype);

        writeLimitedString(beacon.uuid, 127);

        writeInt(beacon.major);
        writeInt(beacon.minor);
        writeShort(beacon.dist);

        writeByte(beacon.rssi);
        writeByte(beacon.txpower);

        writeShort(beacon.age);
        // The MAC follows the age here, after the numeric fields, whereas classic and BLE entries
        // put it right after the subtype.
        writeMac(beacon.mac);
        writeLimitedString(beacon.name, 127);
    }

    /**
     * Shortest entry form: type, subtype, six-byte MAC and a name capped at 127 characters.
     * bytesToJson reads nothing more after the name for subtype 1, so no other fields may be added
     * here without changing the reader.
     */
    private void writeClassicBluetooth(CollectorAbsBluetooth.CollectorBluetooth ble) {
        LogUtils.d("parseClassicBluetooth");
        writeByte(ble.bletype);
        writeByte(ble.blesubtype);

        writeMac(ble.mac);

        writeLimitedString(ble.name, 127);
    }

    /**
     * Appends the Bluetooth section to the record being encoded. jsonToBytes calls it once per
     * record with the same builder, so every record in a batch carries the same Bluetooth list.
     * The builder itself must not be null, because its bles field is read directly.
     */
    private void writeBluetooths(CollectorDataBuilder builder) {
        LogUtils.d("appendBluetooths");
        // A null list counts as zero entries. The count is cast to a byte, so 200 entries would be
        // written as -56, and bytesToJson only reads entries when the count byte is positive.
        int bleNum = builder.bles == null ? 0 : builder.bles.size();
        writeByte((byte) bleNum);
        // With no entries the section is just the single zero count byte.
        if (bleNum == 0) {
            return;
        }
        // Each entry is written as its own self-describing block. An entry that matches none of
        // the branches below, such as type 1 with subtype 0, is still counted in the leading byte
        // but adds no bytes.
        for (CollectorAbsBluetooth b : builder.bles) {
            // The dispatch checks both the numeric type and the runtime class, so the cast on the
            // next line cannot throw ClassCastException.
            if (b.bletype == 0 && b instanceof CollectorAbsBluetooth.CollectorBeacon) {
                CollectorAbsBluetooth.CollectorBeacon beacon = (CollectorAbsBluetooth.CollectorBeacon) b;
                writeBeacon(beacon);
            } else if (b.bletype == 1 && b instanceof CollectorAbsBluetooth.CollectorBluetooth) {
                CollectorAbsBluetooth.CollectorBluetooth bluetooth = (CollectorAbsBluetooth.CollectorBluetooth) b;
                // Subtype 1 uses the short classic form, and subtypes 2 and 3 share the long BLE
                // form.
                if (bluetooth.blesubtype == 1) {
                    writeClassicBluetooth((CollectorAbsBluetooth.CollectorBluetooth) b);
                } else if (bluetooth.blesubtype == 2 || bluetooth.blesubtype == 3) {
                    writeBle((CollectorAbsBluetooth.CollectorBLE) b);
                }
            }
        }
    }

    /**
     * Normalises null or empty input to an empty string and then cuts it to maxLength characters,
     * not bytes. With the 127 limit used above, a 127-character ASCII string fits the length byte
     * exactly. Sixty characters that each take three UTF-8 bytes make 180 bytes, which writeString
     * cannot express, so it writes an empty string instead.
     */
    private void writeLimitedString(String str, int maxLength) {
        str = TextUtils.isEmpty(str) ? "" : str;
        if (str.length() > maxLength) {
            str = str.substring(0, maxLength);
        }
        writeString(str);
    }

    /**
     * Little-endian four-byte form: 0x12345678 becomes [0x78,0x56,0x34,0x12]. The arithmetic shift
     * keeps the sign bits, so -1 becomes four 0xFF bytes, and bytesToInt turns those back into -1.
     */
    private static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (value >> (i * 8) & 0xff);
        }
        return bytes;
    }

    /**
     * Eight-byte little-endian form, as bytesToLong reads it. A CRC32 value such as 0xCBF43926
     * fills only the low four bytes, and the high four are zero.
     */
    private static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (value >> (i * 8) & 0xff);
        }
        return bytes;
    }

    /**
     * Turns a colon-separated MAC text into six bytes. Any text that does not split into exactly
     * six parts, such as an empty string or a dash-separated address, becomes six zero bytes
     * rather than an error.
     */
    private static byte[] macToBytes(String mac) {
        String[] arr = mac.split(":");
        // String.split never returns null, so the length test is the one that decides. For
        // example, "aa:bb:cc" has three parts and is replaced by six "0" parts.
        if (arr == null || arr.length != 6) {
            arr = new String[6];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = "0";
            }
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < arr.length; i++) {
            // Each part is cut to its first two characters, so "abc" is read as 0xAB and "a" as
            // 0x0A. A part that is not hexadecimal, or an empty part such as the one produced by
            // "aa::cc:dd:ee:ff", makes Integer.parseInt throw NumberFormatException, which nothing
            // in jsonToBytes catches.
            if (arr[i].length() > 2) {
                arr[i] = arr[i].substring(0, 2);
            }
            // The narrowing cast keeps the bit pattern, so "ff" parses to 255 and is stored as the
            // byte -1.
            bytes[i] = (byte) Integer.parseInt(arr[i], 16);
        }
        return bytes;
    }

    /**
     * Two-byte little-endian form. Callers cast their int values to short first, so only the low
     * 16 bits survive. For example, 70000 is 0x11170 and is stored as 0x1170, which reads back as
     * 4464.
     */
    private static byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (value >> (i * 8) & 0xff);
        }
        return bytes;
    }

    /**
     * Produces lower-case, zero-padded, colon-joined text: [0x0A,0xBC,0,0,0,1] becomes
     * "0a:bc:00:00:00:01". The loop appends a colon after every byte and the last one is cut off
     * with lastIndexOf, so the input must be non-empty. Every caller here passes exactly six
     * bytes.
     */
    public static String bytesToMac(byte[] arr) {
        StringBuilder macSB = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            String s = Integer.toHexString(arr[i] & 0xFF);
            if (s.length() == 1) {
                macSB.append("0");
            }
            macSB.append(s).append(":");
        }
        return macSB.substring(0, macSB.lastIndexOf(":"));
    }

    /**
     * Copies the four little-endian bytes of value into buffer at the cursor and moves the cursor
     * past them.
     */
    private void writeInt(int value) {
        final byte[] bytes = intToBytes(value);
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        offset += bytes.length;
    }

    /**
     * Writes a length-prefixed UTF-8 string. The length byte comes from Byte.parseByte of the
     * decimal length, which accepts only 0 to 127 here. A longer encoding throws
     * NumberFormatException before anything is stored or the cursor moves, so the catch writes a
     * single 0 at the same position. The string then arrives as empty, but the byte layout stays
     * aligned.
     */
    private void writeString(String str) {
        try {
            str = TextUtils.isEmpty(str) ? "" : str;
            final byte[] bytes = str.getBytes(HTTP.UTF_8);
            buffer[offset] = Byte.parseByte(String.valueOf(bytes.length));
            offset += 1;
            System.arraycopy(bytes, 0, buffer, offset, bytes.length);
            offset += bytes.length;
        } catch (Exception e) {
            buffer[offset] = 0;
            offset += 1;
            LogUtils.log(getClass(), e);
        }
    }

    /**
     * Copies the two little-endian bytes of value at the cursor and moves the cursor past them.
     */
    private void writeShort(short value) {
        final byte[] bytes = shortToBytes(value);
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        offset += bytes.length;
    }

    /**
     * Little-endian decode into a signed short. The compound assignment narrows after each step,
     * so [0xFF,0xFF] sums to 65535 and ends as -1, while [0x34,0x12] gives 4660. It is used where
     * the encoder wrote signed shorts, such as the sensor altitude, beacon distance and age, and
     * the BLE intervals and company code.
     */
    public static short bytesToShort(byte[] src) {
        short result = 0;
        for (int i = 0; i < src.length; i++) {
            result += (src[i] & 0xff) << (i * 8);
        }
        return result;
    }

    //最大值为65535（系统内为-32768）,即无符号short
    public static int bytesToUnsignedShort(byte[] src) {
        // Sums the little-endian bytes in an int, so a two-byte input yields its unsigned value
        // directly. For example, [0xF6,0xFF] gives 0xFFF6 = 65526, which is how a short of -10
        // written by shortToBytes reads back. Used for the API level, the cell codes and the GPS
        // altitude, accuracy and bearing.
        int result = 0;
        for (int i = 0; i < src.length; i++) {
            result += (src[i] & 0xff) << (i * 8);
        }
        if (result < 0) {
            result += 65536;
        }
        return result;
    }

    /**
     * Four-byte little-endian decode. The top byte is shifted by 24 into the sign bit, so
     * [0xFF,0xFF,0xFF,0xFF] overflows to -1 and signed values written by intToBytes come back
     * unchanged.
     */
    public static int bytesToInt(byte[] src) {
        int result = 0;
        for (int i = 0; i < src.length; i++) {
            result += (src[i] & 0xff) << (i * 8);
        }
        return result;
    }

    /**
     * Decodes a packed batch into a JSONArray with one object per record, in the order the encoder
     * wrote them. Every field is read at a local cursor and then advanced past. Running short of
     * bytes in a top-level field returns the records finished so far and drops the partial one.
     * Inside the cell, Wi-Fi and Bluetooth loops, a short read only ends the current item or loop,
     * and decoding continues from the cursor.
     */
    public static JSONArray bytesToJson(byte[] bytesAll) {
        // Null or empty input yields null rather than an empty array, so callers must check for
        // null.
        if (bytesAll == null || bytesAll.length == 0) {
            return null;
        }
        // This local cursor shadows the instance field, which the static method could not use
        // anyway. Each record starts where the previous record's CRC ended.
        int offset = 0;
        JSONArray jArray = new JSONArray();
        int itemCount = 0;
        // At most 400 records are decoded, even if more bytes follow.
        while (itemCount < MAX_ITEMS) {
            int diff = bytesAll.length - offset;
            // Fewer than two remaining bytes count as the end of the batch, so a single trailing
            // byte is ignored without any log.
            if (diff <= 1) {
                break;
            }
            // The counter goes up before the record is known to be complete, so a truncated record
            // still uses one of the 400 slots.
            itemCount++;
            JSONObject c = new JSONObject();

            // The version byte is signed. Values above 2 enable the Wi-Fi frequency and encryption
            // fields and the device group, and values above 3 also enable cell roaming, Wi-Fi
            // sub-age and encryption type, and the Bluetooth list.
            int valueVer = bytesAll[offset];
            try {
                c.put("ver", valueVer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            long valueGpsTime;
            // Eight bytes must remain for the GPS time. If they do not, the copy throws and the
            // method returns the records already completed.
            byte[] baGpstime = new byte[8];
            try {
                System.arraycopy(bytesAll, offset, baGpstime, 0, baGpstime.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen gpsTime");
                // The current object is discarded here, because it is only added to the result
                // after its CRC has been read.
                return jArray;
            }
            valueGpsTime = bytesToLong(baGpstime);
            try {
                c.put("gpstime", valueGpsTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += baGpstime.length;

            long valueSysTime;
            // The system time is also eight little-endian bytes and follows the GPS time directly.
            byte[] baSystime = new byte[8];
            try {
                System.arraycopy(bytesAll, offset, baSystime, 0, baSystime.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen sysTime");
                return jArray;
            }
            valueSysTime = bytesToLong(baSystime);
            try {
                c.put("systime", valueSysTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += baSystime.length;

            byte valueImeiMeidLen;
            try {
                // The indexed read throws ArrayIndexOutOfBoundsException when the cursor has
                // reached the end, and the catch turns that into an early return.
                valueImeiMeidLen = bytesAll[offset];
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen imeiMeidLen");
                return jArray;
            }
            try {
                c.put("imeimeidlen", valueImeiMeidLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            // This check has to come before the allocation, because new byte[-1] would throw
            // NegativeArraySizeException. A negative length ends the whole batch through the loop
            // break, while a zero length gives an empty array and an empty string.
            if (valueImeiMeidLen < 0) {
                LogUtils.d("detect sdk report error when gen imeiMeidLen");
                break;
            }
            String valueImeiMeid;
            byte[] baImeimeid = new byte[valueImeiMeidLen];
            try {
                System.arraycopy(bytesAll, offset, baImeimeid, 0, baImeimeid.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen imeiMeid");
                return jArray;
            }
            try {
                // The length byte is stored as it was read, so "imeimeidlen" can differ from the
                // character count when the text has multi-byte characters.
                valueImeiMeid = new String(baImeimeid, HTTP.UTF_8);
                c.put("imeimeid", valueImeiMeid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += baImeimeid.length;

            byte valueImsiLen;
            try {
                valueImsiLen = bytesAll[offset];
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen imsiLen");
                return jArray;
            }
            try {
                c.put("imsilen", valueImsiLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            // The same rule applies as for the first identifier: a negative length ends decoding,
            // and zero produces an empty "imsi" string.
            if (valueImsiLen < 0) {
                LogUtils.d("detect sdk report error when gen imsiLen");
                break;
            }
            String valueImsi;
            byte[] baImsi = new byte[valueImsiLen];
            try {
                System.arraycopy(bytesAll, offset, baImsi, 0, baImsi.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen imsi");
                return jArray;
            }
            try {
                valueImsi = new String(baImsi, HTTP.UTF_8);
                c.put("imsi", valueImsi);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += baImsi.length;

            boolean valueHasSmac;
            try {
                // Only a byte of exactly 1 means a MAC follows, so 0 or any other value skips the
                // six address bytes.
                valueHasSmac = bytesAll[offset] == 1;
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen hasSmac");
                return jArray;
            }
            try {
                c.put("hassmac", valueHasSmac);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            if (valueHasSmac) {
                String valueSmacBssid;
                byte[] baSmacBssid = new byte[6];
                try {
                    System.arraycopy(bytesAll, offset, baSmacBssid, 0, baSmacBssid.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen smacBssid");
                    return jArray;
                }
                // Unlike the connected-network and Bluetooth addresses further on, an all-zero MAC
                // is kept here as "00:00:00:00:00:00".
                valueSmacBssid = bytesToMac(baSmacBssid);
                try {
                    c.put("smacbssid", valueSmacBssid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baSmacBssid.length;
            }

            byte valueUuidLen;
            try {
                valueUuidLen = bytesAll[offset];
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen uuidLen");
                return jArray;
            }
            try {
                c.put("uuidlen", valueUuidLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            // A zero or negative length consumes no further bytes and adds no "uuid" key at all,
            // whereas the two identifier fields above still get an empty string.
            if (valueUuidLen > 0) {
                String valueUuid;
                byte[] baUuid = new byte[valueUuidLen];
                try {
                    System.arraycopy(bytesAll, offset, baUuid, 0, baUuid.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen uuid");
                    return jArray;
                }
                try {
                    valueUuid = new String(baUuid, HTTP.UTF_8);
                    c.put("uuid", valueUuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baUuid.length;
            }

            // The API level is two bytes read unsigned, so any value the encoder wrote from 0 to
            // 65535 comes back as is.
            byte bykLevel[] = new byte[2];
            try {
                System.arraycopy(bytesAll, offset, bykLevel, 0, bykLevel.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen apiLevel");
                return jArray;
            }

            int valueApiLevel = bytesToUnsignedShort(bykLevel);
            try {
                c.put("apilevel", valueApiLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += bykLevel.length;

            byte valueModellen;
            try {
                valueModellen = bytesAll[offset];
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen modelLen");
                return jArray;
            }
            try {
                c.put("modellen", valueModellen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            // Model, app name and app uid follow the same rule: a positive length byte followed by
            // that many UTF-8 bytes, and no key when the length is zero or negative.
            if (valueModellen > 0) {
                String valueModel;
                byte[] baModel = new byte[valueModellen];
                try {
                    System.arraycopy(bytesAll, offset, baModel, 0, baModel.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen model");
                    return jArray;
                }
                try {
                    valueModel = new String(baModel, HTTP.UTF_8);
                    c.put("model", valueModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baModel.length;
            }

            byte valueAppNameLen;
            try {
                valueAppNameLen = bytesAll[offset];
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen appNameLen");
                return jArray;
            }
            try {
                c.put("appnamelen", valueAppNameLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            if (valueAppNameLen > 0) {
                String valueAppName;
                byte[] baAppName = new byte[valueAppNameLen];
                try {
                    System.arraycopy(bytesAll, offset, baAppName, 0, baAppName.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen appName");
                    return jArray;
                }
                try {
                    valueAppName = new String(baAppName, HTTP.UTF_8);
                    c.put("appname", valueAppName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baAppName.length;
            }

            byte valueAppUidLen = bytesAll[offset];
            try {
                c.put("appuidlen", valueAppUidLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            if (valueAppUidLen > 0) {
                String valueAppUid;
                byte[] baAppUid = new byte[valueAppUidLen];
                try {
                    System.arraycopy(bytesAll, offset, baAppUid, 0, baAppUid.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen appUid");
                    return jArray;
                }
                try {
                    valueAppUid = new String(baAppUid, HTTP.UTF_8);
                    c.put("appuid", valueAppUid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baAppUid.length;
            }

            // The cell count is a signed byte. A count of zero or less means no header bytes and
            // no cells, and "cgi" becomes an empty array.
            byte valueCgiNum;
            try {
                valueCgiNum = bytesAll[offset];
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen cgiNum");
                return jArray;
            }
            try {
                c.put("cginum", valueCgiNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;

            // Roaming keeps its default of 0 and gets no JSON key for older records or when there
            // are no cells.
            int valueCgiRoaming = 0;
            // The roaming byte is expected for ver above 3, only when cells follow, as jsonToBytes
            // writes it.
            if (valueVer > 3 && valueCgiNum > 0) {
                try {
                    valueCgiRoaming = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen cgiroaming");
                    return jArray;
                }
                try {
                    c.put("cgiroaming", valueCgiRoaming);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
            }

            // These defaults matter only when there are no cells. In that case the loop below
            // never runs, so the type value of 0 never selects a layout.
            byte valueCgiAge = 0;
            byte valueCgiType = 0;
            byte valueCgiNetType = 0;
            // The three header bytes are present only when at least one cell follows, matching the
            // encoder, which writes them only in that case.
            if (valueCgiNum > 0) {
                try {
                    valueCgiAge = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen cgiAge");
                    return jArray;
                }
                try {
                    c.put("cgiage", valueCgiAge);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                try {
                    valueCgiType = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen cgiType");
                    return jArray;
                }
                try {
                    c.put("cgitype", valueCgiType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                try {
                    valueCgiNetType = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen cgiNetType");
                    return jArray;
                }
                try {
                    c.put("cginettype", valueCgiNetType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
            }

            // The "cgi" array is added even when empty, so consumers always find the key.
            JSONArray jArrayCgi = new JSONArray();
            for (int i = 0; i < valueCgiNum; i++) {
                JSONObject jCgiItem = new JSONObject();
                // The cell type from the header applies to every cell in the record. A type other
                // than 1 or 2 consumes no bytes and adds one empty object per counted cell, and
                // decoding continues at the same cursor.
                switch (valueCgiType) {
                case 1:
                    byte[] baMcc = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baMcc, 0, baMcc.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen mcc");
                        // A break here leaves only the switch, not the cell loop. The partly
                        // filled cell is still added and the next iteration retries at the
                        // unchanged cursor.
                        break;
                    }
                    // MCC, MNC and LAC are two-byte unsigned values, so any code from 0 to 65535
                    // round-trips without a sign.
                    int valueMcc = bytesToUnsignedShort(baMcc);
                    try {
                        jCgiItem.put("mcc", valueMcc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baMcc.length;

                    byte[] baMnc = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baMnc, 0, baMnc.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen mnc");
                        break;
                    }
                    int valueMnc = bytesToUnsignedShort(baMnc);
                    try {
                        jCgiItem.put("mnc", valueMnc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baMnc.length;

                    byte[] baLac = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baLac, 0, baLac.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen lac");
                        break;
                    }
                    int valueLac = bytesToUnsignedShort(baLac);
                    try {
                        jCgiItem.put("lac", valueLac);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baLac.length;

                    byte[] baCid = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baCid, 0, baCid.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen cid");
                        break;
                    }
                    // The cell id is a four-byte signed int, so ids above 2147483647 written by
                    // the encoder appear negative here.
                    int valueCid = bytesToInt(baCid);
                    try {
                        jCgiItem.put("cid", valueCid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baCid.length;

                    byte valueCgiSig;
                    try {
                        // The signal is one signed byte, so a strength such as -85 round-trips
                        // unchanged.
                        valueCgiSig = bytesAll[offset];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen cgiSig");
                        break;
                    }
                    try {
                        jCgiItem.put("cgisig", valueCgiSig);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += 1;

                    break;
                // The type 2 cell layout has 19 bytes: five unsigned shorts (mcc, mnc, sid, nid,
                // bid), two signed ints and a signal byte.
                case 2:
                    byte[] baMccC = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baMccC, 0, baMccC.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen mcc");
                        break;
                    }
                    int valueMccC = bytesToUnsignedShort(baMccC);
                    try {
                        jCgiItem.put("mcc", valueMccC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baMccC.length;

                    byte[] baMncC = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baMncC, 0, baMncC.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen mnc");
                        break;
                    }
                    int valueMncC = bytesToUnsignedShort(baMncC);
                    try {
                        jCgiItem.put("mnc", valueMncC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baMncC.length;

                    byte[] baSid = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baSid, 0, baSid.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sid");
                        break;
                    }
                    int valueSsid = bytesToUnsignedShort(baSid);
                    try {
                        jCgiItem.put("sid", valueSsid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baSid.length;

                    byte[] baNid = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baNid, 0, baNid.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen nid");
                        break;
                    }
                    int valueNid = bytesToUnsignedShort(baNid);
                    try {
                        jCgiItem.put("nid", valueNid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baNid.length;

                    byte[] baBid = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baBid, 0, baBid.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen bid");
                        break;
                    }
                    int valueBid = bytesToUnsignedShort(baBid);
                    try {
                        jCgiItem.put("bid", valueBid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baBid.length;

                    byte[] baCdmaLon = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baCdmaLon, 0, baCdmaLon.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen cdmaLon");
                        break;
                    }
                    // Longitude and latitude are raw four-byte signed ints and are passed through
                    // without any scaling.
                    int valueCdmaLon = bytesToInt(baCdmaLon);
                    try {
                        jCgiItem.put("cdmalon", valueCdmaLon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baCdmaLon.length;

                    byte[] baCdmaLat = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baCdmaLat, 0, baCdmaLat.length);

                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen cdmaLat");
                        break;
                    }
                    int valueCdmaLat = bytesToInt(baCdmaLat);
                    try {
                        jCgiItem.put("cdmalat", valueCdmaLat);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baCdmaLat.length;

                    byte valueCgiSigC;
                    try {
                        valueCgiSigC = bytesAll[offset];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen cgiSig");
                        break;
                    }
                    try {
                        jCgiItem.put("cgisig", valueCgiSigC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += 1;
                    break;
                }
                jArrayCgi.put(jCgiItem);
            }
            try {
                c.put("cgi", jArrayCgi);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a byte of exactly 1 means a connected-network block follows, containing a
            // six-byte BSSID and a length-prefixed SSID.
            boolean valueHasMmac;
            try {
                valueHasMmac = bytesAll[offset] == 1;
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen hasMmac");
                return jArray;
            }
            try {
                c.put("hasmmac", valueHasMmac);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            if (valueHasMmac) {
                String valueMmacBssid;
                byte[] baMmacBssid = new byte[6];
                try {
                    System.arraycopy(bytesAll, offset, baMmacBssid, 0, baMmacBssid.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen mmacBssid");
                    return jArray;
                }
                valueMmacBssid = bytesToMac(baMmacBssid);
                // An all-zero BSSID is reported as an empty string, which is also what the
                // encoder's macToBytes produces for malformed input.
                if ("00:00:00:00:00:00".equals(valueMmacBssid)) {
                    valueMmacBssid = "";
                }
                try {
                    c.put("mmacbssid", valueMmacBssid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baMmacBssid.length;

                byte valueMmacSsidLen;
                try {
                    valueMmacSsidLen = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen mmacSsidLen");
                    return jArray;
                }
                try {
                    c.put("mmacssidlen", valueMmacSsidLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
                // The SSID exists only inside this block, so records without a connected network
                // carry neither "mmacssidlen" nor "mmacssid".
                if (valueMmacSsidLen > 0) {
                    String valueMmacSsid;
                    byte[] baMmacSsid = new byte[valueMmacSsidLen];
                    try {
                        System.arraycopy(bytesAll, offset, baMmacSsid, 0, baMmacSsid.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen mmacSsid");
                        return jArray;
                    }
                    try {
                        valueMmacSsid = new String(baMmacSsid, HTTP.UTF_8);
                        c.put("mmacssid", valueMmacSsid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baMmacSsid.length;
                }
            }

            // The Wi-Fi count is a signed byte. The "wifinum" key is written even when the count
            // is zero or negative, but the age byte and the "wifi" array appear only when it is
            // positive.
            byte valueWifiNum;
            try {
                valueWifiNum = bytesAll[offset];
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen wifiNum");
                return jArray;
            }
            try {
                c.put("wifinum", valueWifiNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            byte valueWifiAge;
            if (valueWifiNum > 0) {
                try {
                    valueWifiAge = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen wifiAge");
                    return jArray;
                }
                try {
                    c.put("wifiage", valueWifiAge);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                JSONArray jArrayWifiItem = new JSONArray();
                // Each item is a six-byte BSSID, a length-prefixed SSID and a signal byte,
                // followed by version-gated extras. A short read breaks out of the whole Wi-Fi
                // loop, keeps the items already finished, and lets the GPS block be read from the
                // current cursor.
                for (int i = 0; i < valueWifiNum; i++) {
                    JSONObject jWifiItem = new JSONObject();

                    String valueBssid;
                    byte[] baBssid = new byte[6];
                    try {
                        System.arraycopy(bytesAll, offset, baBssid, 0, baBssid.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen bssid");
                        break;
                    }
                    valueBssid = bytesToMac(baBssid);
                    try {
                        jWifiItem.put("bssid", valueBssid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baBssid.length;

                    byte valueSsidLen;
                    try {
                        valueSsidLen = bytesAll[offset];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen ssidLen");
                        break;
                    }
                    try {
                        jWifiItem.put("ssidlen", valueSsidLen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += 1;
                    // An SSID length of zero or less leaves out the "ssid" key and consumes no
                    // bytes.
                    if (valueSsidLen > 0) {
                        String valueSsid;
                        byte[] baSsid = new byte[valueSsidLen];
                        try {
                            System.arraycopy(bytesAll, offset, baSsid, 0, baSsid.length);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            LogUtils.d("detect sdk report error when gen ssid");
                            break;
                        }
                        try {
                            valueSsid = new String(baSsid, HTTP.UTF_8);
                            jWifiItem.put("ssid", valueSsid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        offset += baSsid.length;
                    }
                    byte valueWifiSig;
                    try {
                        valueWifiSig = bytesAll[offset];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen wifiSig");
                        break;
                    }
                    try {
                        jWifiItem.put("wifisig", valueWifiSig);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += 1;

                    // From version 3, each item adds a four-byte frequency and one encryption
                    // byte. A version 3 item therefore takes 13 bytes plus its SSID bytes.
                    if (valueVer > 2) {
                        int valueWifiFrenquency;
                        byte[] baWifiFrenquency = new byte[4];
                        try {
                            System.arraycopy(bytesAll, offset, baWifiFrenquency, 0,
                                    baWifiFrenquency.length);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            LogUtils.d("detect sdk report error when gen wifiFrenquency");
                            break;
                        }
                        valueWifiFrenquency = bytesToInt(baWifiFrenquency);
                        try {
                            jWifiItem.put("wififrenquency", valueWifiFrenquency);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        offset += baWifiFrenquency.length;

                        byte valueWifiEncrypt;
                        try {
                            valueWifiEncrypt = bytesAll[offset];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            LogUtils.d("detect sdk report error when gen wifiEncrypt");
                            break;
                        }
                        try {
                            jWifiItem.put("wifiencrypt", valueWifiEncrypt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        offset += 1;
                    }

                    // From version 4, each item adds a sub-age byte and a length-prefixed
                    // encryption-type string. A version 4 item therefore takes 15 bytes plus its
                    // SSID and encryption-type bytes.
                    if (valueVer > 3) {
                        byte valueWifiSubAge;
                        try {
                            valueWifiSubAge = bytesAll[offset];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            LogUtils.d("detect sdk report error when gen wifisubage");
                            break;
                        }
                        try {
                            jWifiItem.put("wifisubage", valueWifiSubAge);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        offset += 1;

                        byte valueWifiEncryptTypeLen;
                        try {
                            valueWifiEncryptTypeLen = bytesAll[offset];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            LogUtils.d("detect sdk report error when gen wifiencrypttypelen");
                            break;
                        }
                        try {
                            jWifiItem.put("wifiencrypttypelen", valueWifiEncryptTypeLen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        offset += 1;
                        if (valueWifiEncryptTypeLen > 0) {
                            String valueWifiEncryptType;
                            byte[] baWifiEncryptType = new byte[valueWifiEncryptTypeLen];
                            try {
                                System.arraycopy(bytesAll, offset, baWifiEncryptType, 0,
                                        baWifiEncryptType.length);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen wifiencrypttype");
                                break;
                            }
                            try {
                                valueWifiEncryptType = new String(baWifiEncryptType, HTTP.UTF_8);
                                jWifiItem.put("wifiencrypttype", valueWifiEncryptType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += baWifiEncryptType.length;
                        }
                    }

                    jArrayWifiItem.put(jWifiItem);
                }
                try {
                    c.put("wifi", jArrayWifiItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The GPS flag byte is always present. Only a value of exactly 1 means the fix block
            // follows.
            boolean valueHasGps;
            try {
                valueHasGps = bytesAll[offset] == 1;
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen hasGps");
                return jArray;
            }
            try {
                c.put("hasgps", valueHasGps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += 1;
            if (valueHasGps) {
                // The mock flag is reported as 1 or 0, never as the raw byte.
                int valueIsMock = bytesAll[offset] == 1 ? 1 : 0;
                try {
                    c.put("ismock", valueIsMock);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                byte valueGpsAge;
                try {
                    valueGpsAge = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen gpsAge");
                    return jArray;
                }
                try {
                    c.put("gpsage", valueGpsAge);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                // Longitude and latitude are raw four-byte signed ints, copied into the JSON
                // without conversion.
                int valueGpsLon;
                byte baGpsLon[] = new byte[4];
                try {
                    System.arraycopy(bytesAll, offset, baGpsLon, 0, baGpsLon.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen gpsLon");
                    return jArray;
                }
                valueGpsLon = bytesToInt(baGpsLon);
                try {
                    c.put("gpslon", valueGpsLon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baGpsLon.length;

                int valueGpsLat;
                byte baGpsLat[] = new byte[4];
                try {
                    System.arraycopy(bytesAll, offset, baGpsLat, 0, baGpsLat.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen gpsLat");
                    return jArray;
                }
                valueGpsLat = bytesToInt(baGpsLat);
                try {
                    c.put("gpslat", valueGpsLat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baGpsLat.length;

                int valueAltitude;
                byte baAltitude[] = new byte[2];
                try {
                    System.arraycopy(bytesAll, offset, baAltitude, 0, baAltitude.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen altitude");
                    return jArray;
                }
                // Altitude is read unsigned although the encoder writes a signed short, so a
                // stored altitude of -10 comes back as 65526.
                valueAltitude = bytesToUnsignedShort(baAltitude);
                try {
                    c.put("altitude", valueAltitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baAltitude.length;

                int valueAccu;
                byte baAccu[] = new byte[2];
                try {
                    System.arraycopy(bytesAll, offset, baAccu, 0, baAccu.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen accu");
                    return jArray;
                }
                // Accuracy and bearing are also two-byte unsigned reads. The encoder maps negative
                // accuracy to 127, so accuracy never wraps.
                valueAccu = bytesToUnsignedShort(baAccu);
                try {
                    c.put("accu", valueAccu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baAccu.length;

                int valueSpeed;
                // Speed is one signed byte widened to an int. The encoder keeps it within 0 to
                // 127.
                valueSpeed = bytesAll[offset];
                try {
                    c.put("speed", valueSpeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                int valueBearing;
                byte baBearing[] = new byte[2];
                try {
                    System.arraycopy(bytesAll, offset, baBearing, 0, baBearing.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen bearing");
                    return jArray;
                }
                valueBearing = bytesToUnsignedShort(baBearing);
                try {
                    c.put("bearing", valueBearing);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baBearing.length;

                // HDOP, PDOP and VDOP are three consecutive four-byte signed ints, 12 bytes in
                // all.
                int valueHdop;
                byte baHdop[] = new byte[4];
                try {
                    System.arraycopy(bytesAll, offset, baHdop, 0, baHdop.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen hdop");
                    return jArray;
                }
                valueHdop = bytesToInt(baHdop);
                try {
                    c.put("hdop", valueHdop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baHdop.length;

                int valuePdop;
                byte baPdop[] = new byte[4];
                try {
                    System.arraycopy(bytesAll, offset, baPdop, 0, baPdop.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen pdop");
                    return jArray;
                }
                valuePdop = bytesToInt(baPdop);
                try {
                    c.put("pdop", valuePdop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baPdop.length;

                int valueVdop;
                byte baVdop[] = new byte[4];
                try {
                    System.arraycopy(bytesAll, offset, baVdop, 0, baVdop.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen vdop");
                    return jArray;
                }
                valueVdop = bytesToInt(baVdop);
                try {
                    c.put("vdop", valueVdop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baVdop.length;

                byte valueGpsStatus;
                try {
                    // Status, satellite count and satellites used in the fix are single signed
                    // bytes and close the GPS block.
                    valueGpsStatus = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen gpsStatus");
                    return jArray;
                }
                try {
                    c.put("gpsstatus", valueGpsStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                byte valueSatenum = bytesAll[offset];
                try {
                    c.put("satenum", valueSatenum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                byte valueUsedinfixnum;
                try {
                    valueUsedinfixnum = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen usedInFixNum");
                    return jArray;
                }
                try {
                    c.put("usedinfixnum", valueUsedinfixnum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
            }

            // The device group exists only from version 3. It contains the VPN flag, network type,
            // brand, root flag, screen parameters, OS language, device name, start time and the
            // optional sensor block.
            if (valueVer > 2) {
                boolean valueIsVPN = false;

                try {
                    // Only a byte of exactly 1 counts as true, and any other value gives false.
                    valueIsVPN = bytesAll[offset] == 1;
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen isVPN");
                    return jArray;
                }
                try {
                    c.put("isvpn", valueIsVPN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                byte valueNetType;
                try {
                    valueNetType = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen netType");
                    return jArray;
                }
                try {
                    c.put("nettype", valueNetType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                byte valueBrandLen;
                try {
                    valueBrandLen = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen brandLen");
                    return jArray;
                }
                try {
                    c.put("brandlen", valueBrandLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
                // Brand and the three strings after it use the same length-byte rule. The length
                // key is always written, and the text key only when the length is positive.
                if (valueBrandLen > 0) {
                    String valueBrand = "";
                    byte[] baBrand = new byte[valueBrandLen];
                    try {
                        System.arraycopy(bytesAll, offset, baBrand, 0, baBrand.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen brand");
                        return jArray;
                    }
                    try {
                        valueBrand = new String(baBrand, HTTP.UTF_8);
                        c.put("brand", valueBrand);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baBrand.length;
                }

                boolean valueIsRooted = false;

                try {
                    valueIsRooted = bytesAll[offset] == 1;
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen isRoot");
                    return jArray;
                }
                try {
                    c.put("isrooted", valueIsRooted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                byte valueScreenParamLen;
                try {
                    valueScreenParamLen = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen screenParamLen");
                    return jArray;
                }
                try {
                    c.put("iScreenParamLen", valueScreenParamLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
                if (valueScreenParamLen > 0) {
                    String valueScreenParam = "";
                    byte[] baScreenParam = new byte[valueScreenParamLen];
                    try {
                        System.arraycopy(bytesAll, offset, baScreenParam, 0, baScreenParam.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen screenParam");
                        return jArray;
                    }
                    try {
                        valueScreenParam = new String(baScreenParam, HTTP.UTF_8);
                        c.put("screenparam", valueScreenParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baScreenParam.length;
                }

                byte valueOsLanguageLen;
                try {
                    valueOsLanguageLen = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen osLanguageLen");
                    return jArray;
                }
                try {
                    c.put("os_languagelen", valueOsLanguageLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
                if (valueOsLanguageLen > 0) {
                    String valueOsLanguage = "";
                    byte[] baOsLanguage = new byte[valueOsLanguageLen];
                    try {
                        System.arraycopy(bytesAll, offset, baOsLanguage, 0, baOsLanguage.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen osLanguage");
                        return jArray;
                    }
                    try {
                        valueOsLanguage = new String(baOsLanguage, HTTP.UTF_8);
                        c.put("os_language", valueOsLanguage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baOsLanguage.length;
                }

                byte valueDeviceNameLen;
                try {
                    valueDeviceNameLen = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen deviceNameLen");
                    return jArray;
                }

                try {
                    c.put("devicenamelen", valueDeviceNameLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
                if (valueDeviceNameLen > 0) {
                    String valueDeviceName = "";
                    byte[] baDeviceName = new byte[valueDeviceNameLen];
                    try {
                        System.arraycopy(bytesAll, offset, baDeviceName, 0, baDeviceName.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen deviceName");
                        return jArray;
                    }
                    try {
                        valueDeviceName = new String(baDeviceName, HTTP.UTF_8);
                        c.put("devicename", valueDeviceName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baDeviceName.length;
                }

                // The device start time is eight little-endian bytes and is read through
                // bytesToLong like the timestamps at the head of the record.
                long valueDeviceStartTime;
                byte baDeviceStartTime[] = new byte[8];
                try {
                    System.arraycopy(bytesAll, offset, baDeviceStartTime, 0,
                            baDeviceStartTime.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen deviceStartTime");
                    return jArray;
                }
                valueDeviceStartTime = bytesToLong(baDeviceStartTime);
                try {
                    c.put("devicestartedtime", valueDeviceStartTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += baDeviceStartTime.length;

                boolean valueHasSensorData;
                try {
                    valueHasSensorData = bytesAll[offset] == 1;
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen hasSensorData");
                    return jArray;
                }
                try {
                    c.put("hassensordata", valueHasSensorData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;
                // The sensor block has a fixed 37 bytes: two ints, an eight-byte time, a signed
                // short, an accuracy byte, three magnetic ints, screen and position bytes, and a
                // step-count int.
                if (valueHasSensorData) {
                    int valueGpsX;
                    byte baGpsX[] = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baGpsX, 0, baGpsX.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorGpsX");
                        return jArray;
                    }
                    valueGpsX = bytesToInt(baGpsX);
                    try {
                        c.put("sensor_gpsx", valueGpsX);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baGpsX.length;

                    int valueGpsY;
                    byte baGpsY[] = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baGpsY, 0, baGpsY.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorGpsY");
                        return jArray;
                    }
                    valueGpsY = bytesToInt(baGpsY);
                    try {
                        c.put("sensor_gpsy", valueGpsY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baGpsY.length;

                    long valueSensorGpsTime;
                    byte baGpsTime[] = new byte[8];
                    try {
                        System.arraycopy(bytesAll, offset, baGpsTime, 0, baGpsTime.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorGpsTime");
                        return jArray;
                    }
                    valueSensorGpsTime = bytesToLong(baGpsTime);
                    try {
                        c.put("sensor_gpstime", valueSensorGpsTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baGpsTime.length;

                    short valueGpsAltitude;
                    byte baGpsAltitude[] = new byte[2];
                    try {
                        System.arraycopy(bytesAll, offset, baGpsAltitude, 0, baGpsAltitude.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorGpsAltitude");
                        return jArray;
                    }
                    // This altitude is read signed through bytesToShort, unlike the GPS altitude,
                    // so -10 stays -10.
                    valueGpsAltitude = bytesToShort(baGpsAltitude);
                    try {
                        c.put("sensor_gpsaltitude", valueGpsAltitude);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baGpsAltitude.length;

                    byte valueMagneticAccu;
                    try {
                        valueMagneticAccu = bytesAll[offset];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorMagneticAccu");
                        return jArray;
                    }
                    try {
                        c.put("sensor_magnetic_accu", valueMagneticAccu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += 1;

                    int valueMagneticX;
                    byte baMagneticX[] = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baMagneticX, 0, baMagneticX.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorMagneticX");
                        return jArray;
                    }
                    valueMagneticX = bytesToInt(baMagneticX);
                    try {
                        c.put("sensor_magnetic_x", valueMagneticX);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baMagneticX.length;

                    int valueMagneticY;
                    byte baMagneticY[] = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baMagneticY, 0, baMagneticY.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorMagneticY");
                        return jArray;
                    }
                    valueMagneticY = bytesToInt(baMagneticY);
                    try {
                        c.put("sensor_magnetic_y", valueMagneticY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baMagneticY.length;

                    int valueMagneticZ;
                    byte baMagneticZ[] = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baMagneticZ, 0, baMagneticZ.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorMagneticZ");
                        return jArray;
                    }
                    valueMagneticZ = bytesToInt(baMagneticZ);
                    try {
                        c.put("sensor_magnetic_z", valueMagneticZ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baMagneticZ.length;

                    byte valueScreenOn;
                    try {
                        valueScreenOn = bytesAll[offset];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorScreenOn");
                        return jArray;
                    }
                    try {
                        c.put("sensor_screen_on", valueScreenOn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += 1;

                    byte valuePos = bytesAll[offset];
                    try {
                        c.put("sensor_pos", valuePos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += 1;

                    int valueStepCount;
                    byte baStepCount[] = new byte[4];
                    try {
                        System.arraycopy(bytesAll, offset, baStepCount, 0, baStepCount.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogUtils.d("detect sdk report error when gen sensorStepCount");
                        return jArray;
                    }
                    valueStepCount = bytesToInt(baStepCount);
                    try {
                        c.put("sensor_step_count", valueStepCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offset += baStepCount.length;
                }
            }

            // The Bluetooth list exists only from version 4. It is a signed count byte followed by
            // self-describing entries that each start with a type byte.
            if (valueVer > 3) {
                byte valueBleNum;
                try {
                    valueBleNum = bytesAll[offset];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.d("detect sdk report error when gen blenum");
                    return jArray;
                }
                try {
                    c.put("blenum", valueBleNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += 1;

                if (valueBleNum > 0) {
                    JSONArray jArrayBleItem = new JSONArray();

                    // A short read of the type byte breaks out of the entry loop. Short reads
                    // inside the switch below leave only the switch, and the partly filled entry
                    // is still added.
                    for (int i = 0; i < valueBleNum; i++) {
                        JSONObject jBleItem = new JSONObject();

                        byte valueBletype;
                        try {
                            valueBletype = bytesAll[offset];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            LogUtils.d("detect sdk report error when gen bletype");
                            break;
                        }
                        try {
                            jBleItem.put("bletype", valueBletype);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        offset += 1;

                        // Type 0 is a beacon and type 1 is a classic or BLE device. Any other type
                        // consumes only its type byte and yields an object holding just "bletype".
                        switch (valueBletype) {
                        // The beacon layout is: UUID string, major and minor as ints, distance as
                        // a signed short, rssi and tx power bytes, age as a signed short, a
                        // six-byte MAC and a name string. This is the order writeBeacon produces.
                        case 0://Beacon
                            byte valueUuidlen;
                            try {
                                valueUuidlen = bytesAll[offset];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen uuidlen");
                                break;
                            }
                            try {
                                jBleItem.put("uuidlen", valueUuidlen);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += 1;
                            if (valueUuidlen > 0) {
                                String valueUuid = "";
                                byte[] baUuid = new byte[valueUuidlen];
                                try {
                                    System.arraycopy(bytesAll, offset, baUuid, 0, baUuid.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen uuid");
                                    break;
                                }
                                try {
                                    valueUuid = new String(baUuid, HTTP.UTF_8);
                                    jBleItem.put("uuid", valueUuid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baUuid.length;
                            }

                            // Major and minor are written by writeInt and read back as four-byte
                            // signed ints, so values above 65535 are preserved.
                            int valueMajor;
                            byte baMajor[] = new byte[4];
                            try {
                                System.arraycopy(bytesAll, offset, baMajor, 0, baMajor.length);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen major");
                                break;
                            }
                            valueMajor = bytesToInt(baMajor);
                            try {
                                jBleItem.put("major", valueMajor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += baMajor.length;

                            int valueMinor;
                            byte baMinor[] = new byte[4];
                            try {
                                System.arraycopy(bytesAll, offset, baMinor, 0, baMinor.length);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen minor");
                                break;
                            }
                            valueMinor = bytesToInt(baMinor);
                            try {
                                jBleItem.put("minor", valueMinor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += baMinor.length;

                            short valueDist;
                            byte baDist[] = new byte[2];
                            try {
                                System.arraycopy(bytesAll, offset, baDist, 0, baDist.length);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen dist");
                                break;
                            }
                            valueDist = bytesToShort(baDist);
                            try {
                                jBleItem.put("dist", valueDist);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += baDist.length;

                            byte valueRssi;
                            try {
                                valueRssi = bytesAll[offset];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen rssi");
                                break;
                            }
                            try {
                                jBleItem.put("rssi", valueRssi);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += 1;

                            byte valueTxpower;
                            try {
                                valueTxpower = bytesAll[offset];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen txpower");
                                break;
                            }
                            try {
                                jBleItem.put("txpower", valueTxpower);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += 1;

                            short valueAge;
                            byte baAge[] = new byte[2];
                            try {
                                System.arraycopy(bytesAll, offset, baAge, 0, baAge.length);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen age");
                                break;
                            }
                            valueAge = bytesToShort(baAge);
                            try {
                                jBleItem.put("age", valueAge);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += baAge.length;

                            String valueMac;
                            byte[] baMac = new byte[6];
                            try {
                                System.arraycopy(bytesAll, offset, baMac, 0, baMac.length);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen Mac");
                                break;
                            }
                            valueMac = bytesToMac(baMac);
                            // An all-zero MAC, which writeMac produces for a null address, is
                            // reported as an empty string.
                            if ("00:00:00:00:00:00".equals(valueMac)) {
                                valueMac = "";
                            }
                            try {
                                jBleItem.put("mac", valueMac);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += baMac.length;

                            byte valueNamelen;
                            try {
                                valueNamelen = bytesAll[offset];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen namelen");
                                break;
                            }
                            try {
                                jBleItem.put("namelen", valueNamelen);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += 1;
                            if (valueNamelen > 0) {
                                String valueName = "";
                                byte[] baName = new byte[valueNamelen];
                                try {
                                    System.arraycopy(bytesAll, offset, baName, 0, baName.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen name");
                                    break;
                                }
                                try {
                                    valueName = new String(baName, HTTP.UTF_8);
                                    jBleItem.put("name", valueName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baName.length;
                            }
                            break;
                        // A subtype byte and a MAC come first, then the name. The long BLE tail
                        // follows only for subtypes 2 and 3.
                        case 1://经典蓝牙或BLE
                            byte valueBlesubtype;
                            try {
                                valueBlesubtype = bytesAll[offset];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen blesubtype");
                                break;
                            }
                            try {
                                jBleItem.put("blesubtype", valueBlesubtype);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += 1;

                            String valueMacC;
                            byte[] baMacC = new byte[6];
                            try {
                                System.arraycopy(bytesAll, offset, baMacC, 0, baMacC.length);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen Mac");
                                break;
                            }
                            valueMacC = bytesToMac(baMacC);
                            if ("00:00:00:00:00:00".equals(valueMacC)) {
                                valueMacC = "";
                            }
                            try {
                                jBleItem.put("mac", valueMacC);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += baMacC.length;

                            byte valueNamelenC;
                            try {
                                valueNamelenC = bytesAll[offset];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                LogUtils.d("detect sdk report error when gen namelen");
                                break;
                            }
                            try {
                                jBleItem.put("namelen", valueNamelenC);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            offset += 1;
                            if (valueNamelenC > 0) {
                                String valueNameC = "";
                                byte[] baNameC = new byte[valueNamelenC];
                                try {
                                    System.arraycopy(bytesAll, offset, baNameC, 0, baNameC.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen name");
                                    break;
                                }
                                try {
                                    valueNameC = new String(baNameC, HTTP.UTF_8);
                                    jBleItem.put("name", valueNameC);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baNameC.length;
                            }

                            // Subtypes 2 and 3 carry the long tail that writeBle produces. Subtype
                            // 1 and unknown subtypes end after the name, so an unknown subtype
                            // leaves any further bytes to be read as the next entry.
                            if (valueBlesubtype == 2 || valueBlesubtype == 3) {
                                short valueFlag;
                                byte baFlag[] = new byte[2];
                                try {
                                    System.arraycopy(bytesAll, offset, baFlag, 0, baFlag.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen flag");
                                    break;
                                }
                                // The flag, the three intervals and the company code are read
                                // signed through bytesToShort, as writeShort stored them.
                                valueFlag = bytesToShort(baFlag);
                                try {
                                    jBleItem.put("flag", valueFlag);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baFlag.length;

                                byte valueSvcUuidlen;
                                try {
                                    valueSvcUuidlen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen svc_uuidlen");
                                    break;
                                }
                                try {
                                    jBleItem.put("svc_uuidlen", valueSvcUuidlen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueSvcUuidlen > 0) {
                                    String valueSvcUuid = "";
                                    byte[] baSvcUuid = new byte[valueSvcUuidlen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baSvcUuid, 0, baSvcUuid.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen svc_uuid");
                                        break;
                                    }
                                    try {
                                        valueSvcUuid = new String(baSvcUuid, HTTP.UTF_8);
                                        jBleItem.put("svc_uuid", valueSvcUuid);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baSvcUuid.length;
                                }

                                byte valueSvcDataUuidlen;
                                try {
                                    valueSvcDataUuidlen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen svc_data_uuidlen");
                                    break;
                                }
                                try {
                                    jBleItem.put("svc_data_uuidlen", valueSvcDataUuidlen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueSvcDataUuidlen > 0) {
                                    String valueSvcDataUuid = "";
                                    byte[] baSvcDataUuid = new byte[valueSvcDataUuidlen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baSvcDataUuid, 0, baSvcDataUuid.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen svc_data_uuid");
                                        break;
                                    }
                                    try {
                                        valueSvcDataUuid = new String(baSvcDataUuid, HTTP.UTF_8);
                                        jBleItem.put("svc_data_uuid", valueSvcDataUuid);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baSvcDataUuid.length;
                                }

                                byte valueSvcDataLen;
                                try {
                                    valueSvcDataLen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen svc_data_contentlen");
                                    break;
                                }
                                try {
                                    jBleItem.put("svc_datalen", valueSvcDataLen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueSvcDataLen > 0) {
                                    String valueSvcData = "";
                                    byte[] baSvcData = new byte[valueSvcDataLen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baSvcData, 0, baSvcData.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen svc_data_content");
                                        break;
                                    }
                                    try {
                                        valueSvcData = new String(baSvcData, HTTP.UTF_8);
                                        jBleItem.put("svc_data_content", valueSvcData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baSvcData.length;
                                }

                                byte valueLocalNamelen;
                                try {
                                    valueLocalNamelen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen local_namelen");
                                    break;
                                }
                                try {
                                    jBleItem.put("local_namelen", valueLocalNamelen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueLocalNamelen > 0) {
                                    String valueLocalName = "";
                                    byte[] baLocalName = new byte[valueLocalNamelen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baLocalName, 0, baLocalName.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen local_name");
                                        break;
                                    }
                                    try {
                                        valueLocalName = new String(baLocalName, HTTP.UTF_8);
                                        jBleItem.put("local_name", valueLocalName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baLocalName.length;
                                }

                                byte valueTxpowerC;
                                try {
                                    valueTxpowerC = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen txpower");
                                    break;
                                }
                                try {
                                    jBleItem.put("txpower", valueTxpowerC);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;

                                short valueSlaveMin;
                                byte baSlaveMin[] = new byte[2];
                                try {
                                    System.arraycopy(bytesAll, offset, baSlaveMin, 0, baSlaveMin.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen slave_connect_interval_min");
                                    break;
                                }
                                valueSlaveMin = bytesToShort(baSlaveMin);
                                try {
                                    jBleItem.put("slave_connect_interval_min", valueSlaveMin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baSlaveMin.length;

                                short valueSlaveMax;
                                byte baSlaveMax[] = new byte[2];
                                try {
                                    System.arraycopy(bytesAll, offset, baSlaveMax, 0, baSlaveMax.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen slave_connect_interval_max");
                                    break;
                                }
                                valueSlaveMax = bytesToShort(baSlaveMax);
                                try {
                                    jBleItem.put("slave_connect_interval_max", valueSlaveMax);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baSlaveMax.length;

                                short valueAdvertiseInterval;
                                byte baAdvertiseInterval[] = new byte[2];
                                try {
                                    System.arraycopy(bytesAll, offset, baAdvertiseInterval, 0,
                                            baAdvertiseInterval.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen advertise_interval");
                                    break;
                                }
                                valueAdvertiseInterval = bytesToShort(baAdvertiseInterval);
                                try {
                                    jBleItem.put("advertise_interval", valueAdvertiseInterval);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baAdvertiseInterval.length;

                                String valuePublicAddress;
                                byte[] baPublicAddress = new byte[6];
                                try {
                                    System.arraycopy(bytesAll, offset, baPublicAddress, 0, baPublicAddress.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen public_address");
                                    break;
                                }
                                // Both the public and random addresses map an all-zero value to an
                                // empty string, as for the other Bluetooth MACs.
                                valuePublicAddress = bytesToMac(baPublicAddress);
                                if ("00:00:00:00:00:00".equals(valuePublicAddress)) {
                                    valuePublicAddress = "";
                                }
                                try {
                                    jBleItem.put("public_address", valuePublicAddress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baPublicAddress.length;

                                String valueRandomAddress;
                                byte[] baRandomAddress = new byte[6];
                                try {
                                    System.arraycopy(bytesAll, offset, baRandomAddress, 0, baRandomAddress.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen random_address");
                                    break;
                                }
                                valueRandomAddress = bytesToMac(baRandomAddress);
                                if ("00:00:00:00:00:00".equals(valueRandomAddress)) {
                                    valueRandomAddress = "";
                                }
                                try {
                                    jBleItem.put("random_address", valueRandomAddress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baRandomAddress.length;

                                byte valueAppearancelen;
                                try {
                                    valueAppearancelen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen appearancelen");
                                    break;
                                }
                                try {
                                    jBleItem.put("appearancelen", valueAppearancelen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueAppearancelen > 0) {
                                    String valueAppearance = "";
                                    byte[] baAppearance = new byte[valueAppearancelen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baAppearance, 0, baAppearance.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen appearance");
                                        break;
                                    }
                                    try {
                                        valueAppearance = new String(baAppearance, HTTP.UTF_8);
                                        jBleItem.put("appearance", valueAppearance);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baAppearance.length;
                                }

                                short valueManufacDataCompanyCode;
                                byte baManufacDataCompanyCode[] = new byte[2];
                                try {
                                    System.arraycopy(bytesAll, offset, baManufacDataCompanyCode, 0,
                                            baManufacDataCompanyCode.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen manufac_data_company_code");
                                    break;
                                }
                                valueManufacDataCompanyCode = bytesToShort(baManufacDataCompanyCode);
                                try {
                                    jBleItem.put("manufac_data_company_code", valueManufacDataCompanyCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += baManufacDataCompanyCode.length;

                                byte valueManufacDataContentlen;
                                try {
                                    valueManufacDataContentlen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen manufac_data_contentlen");
                                    break;
                                }
                                try {
                                    jBleItem.put("manufac_data_contentlen", valueManufacDataContentlen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueManufacDataContentlen > 0) {
                                    String valueManufacDataContent = "";
                                    byte[] baManufacDataContent = new byte[valueManufacDataContentlen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baManufacDataContent, 0, baManufacDataContent.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen manufac_data_content");
                                        break;
                                    }
                                    try {
                                        valueManufacDataContent = new String(baManufacDataContent, HTTP.UTF_8);
                                        jBleItem.put("manufac_data_content", valueManufacDataContent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baManufacDataContent.length;
                                }

                                byte valueSvcSolicitationlen;
                                try {
                                    valueSvcSolicitationlen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen svc_solicitationlen");
                                    break;
                                }
                                try {
                                    jBleItem.put("svc_solicitationlen", valueSvcSolicitationlen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueSvcSolicitationlen > 0) {
                                    String valueSvcSolicitation = "";
                                    byte[] baSvcSolicitation = new byte[valueSvcSolicitationlen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baSvcSolicitation, 0, baSvcSolicitation.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen svc_solicitation");
                                        break;
                                    }
                                    try {
                                        valueSvcSolicitation = new String(baSvcSolicitation, HTTP.UTF_8);
                                        jBleItem.put("svc_solicitation", valueSvcSolicitation);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baSvcSolicitation.length;
                                }

                                byte valueUrilen;
                                try {
                                    valueUrilen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen urilen");
                                    break;
                                }
                                try {
                                    jBleItem.put("urilen", valueUrilen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueUrilen > 0) {
                                    String valueUri = "";
                                    byte[] baUri = new byte[valueUrilen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baUri, 0, baUri.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen uri");
                                        break;
                                    }
                                    try {
                                        valueUri = new String(baUri, HTTP.UTF_8);
                                        jBleItem.put("uri", valueUri);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baUri.length;
                                }

                                byte valueLeFeaturelen;
                                try {
                                    valueLeFeaturelen = bytesAll[offset];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    LogUtils.d("detect sdk report error when gen le_featurelen");
                                    break;
                                }
                                try {
                                    jBleItem.put("le_featurelen", valueLeFeaturelen);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                offset += 1;
                                if (valueLeFeaturelen > 0) {
                                    String valueLeFeature = "";
                                    byte[] baLeFeature = new byte[valueLeFeaturelen];
                                    try {
                                        System.arraycopy(bytesAll, offset, baLeFeature, 0, baLeFeature.length);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        LogUtils.d("detect sdk report error when gen le_feature");
                                        break;
                                    }
                                    try {
                                        valueLeFeature = new String(baLeFeature, HTTP.UTF_8);
                                        jBleItem.put("le_feature", valueLeFeature);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    offset += baLeFeature.length;
                                }
                            }
                            break;
                        }
                        jArrayBleItem.put(jBleItem);
                    }
                    try {
                        c.put("bles", jArrayBleItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The checksum is eight little-endian bytes and is only reported. It is not recomputed
            // or compared with the record's bytes, so a corrupted record still decodes.
            long valueCrc32Long;
            byte baCrc32Long[] = new byte[8];
            try {
                System.arraycopy(bytesAll, offset, baCrc32Long, 0, baCrc32Long.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.d("detect sdk report error when gen crc32");
                return jArray;
            }
            valueCrc32Long = bytesToLong(baCrc32Long);
            try {
                c.put("crc32", valueCrc32Long);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offset += baCrc32Long.length;

            // A record joins the result only after every field, including its CRC, has been read.
            jArray.put(c);
        }

        // This is reached after 400 records, when fewer than two bytes remain, or through a
        // negative identifier length.
        return jArray;
    }

    /**
     * A null address becomes six zero bytes, which the decoder reports as an empty string. An
     * array of another length is only logged and then written as is, which shifts every field
     * after it.
     */
    private void writeMac(byte[] bytes) {
        bytes = bytes == null ? new byte[6] : bytes;
        if (bytes.length != 6) {
            LogUtils.d("exception,the length of bytes not 6");
        }
        writeRaw(bytes);
    }

    /**
     * Copies the array at the cursor and advances the cursor by the array's length.
     */
    private void writeRaw(byte[] bytes) {
        if (bytes == null) {
            LogUtils.d("writeBytes null obj");
        }
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        offset += bytes.length;
    }

    /**
     * @param baJson  待转换的json数据
     * @param builder 蓝牙数据来源
     * @return 转换后的字节数据，无数据时为null
     */
    public byte[] jsonToBytes(JSONArray baJson, CollectorDataBuilder builder) {
        // A null or empty array yields null, so callers must handle a null result.
        if (baJson == null || baJson.length() == 0) {
            return null;
        }
        // Only the first 400 objects are encoded. For example, a 450-element array loses its last
        // 50 elements without any log.
        int count = baJson.length();
        if (count > MAX_ITEMS) {
            count = MAX_ITEMS;
        }

        // The work area reserves 4096 bytes per record, but records are packed back to back rather
        // than at those boundaries. The final copy trims the unused tail.
        byte[] realReported = new byte[count * 4 * 1024];
        int realReportOffset = 0;
        for (int i = 0; i < count; i++) {
            int ver;

            // Every element must be a JSON object, because optJSONObject returns null for any
            // other element and the optInt call below would then throw NullPointerException.
            final JSONObject c = baJson.optJSONObject(i);

            // Each record gets a fresh buffer and a zeroed cursor, so the write helpers, including
            // writeBluetooths, fill this record alone.
            buffer = new byte[4096];
            offset = 0;

            // An absent version reads as 0. The value must fit a signed byte, or Byte.parseByte
            // throws NumberFormatException out of jsonToBytes.
            ver = c.optInt("ver");
            buffer[offset] = Byte.parseByte(String.valueOf(ver));
            offset += 1;

            // Missing timestamps become 0. Both are written as eight little-endian bytes, exactly
            // as the decoder reads them.
            long gpsTime = c.optLong("gpstime");
            byte baGpgTime[] = longToBytes(gpsTime);
            System.arraycopy(baGpgTime, 0, buffer, offset, baGpgTime.length);
            offset += baGpgTime.length;

            long sysTime = c.optLong("systime");
            byte baSystime[] = longToBytes(sysTime);
            System.arraycopy(baSystime, 0, buffer, offset, baSystime.length);
            offset += baSystime.length;

            // The identifier is cut to 30 characters. optString returns an empty string for a
            // missing key, so that case writes a single 0 length byte.
            String imeimeid = c.optString("imeimeid");
            if (imeimeid.length() > 30) {
                imeimeid = imeimeid.substring(0, 30);
            }
            try {
                byte[] bytes = imeimeid.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytes.length));
                offset += 1;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                // Byte.parseByte fails before the cursor moves, so this 0 takes the place of the
                // length byte and keeps later fields aligned.
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            String imsi = c.optString("imsi");
            if (imsi.length() > 30) {
                imsi = imsi.substring(0, 30);
            }
            try {
                final byte[] bytes = imsi.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytes.length));
                offset += 1;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            // An empty value writes only the flag byte 0. Otherwise it writes flag 1 and the six
            // bytes from macToBytes, where malformed text becomes all zeros.
            String smacbssid = c.optString("smacbssid");
            if (TextUtils.isEmpty(smacbssid)) {
                buffer[offset] = 0;
                offset += 1;
            } else {
                buffer[offset] = 1;
                offset += 1;
                byte baSmacbssid[] = macToBytes(smacbssid);
                System.arraycopy(baSmacbssid, 0, buffer, offset, baSmacbssid.length);
                offset += baSmacbssid.length;
            }

            // The UUID is capped at 100 characters, which still fits the length byte for ASCII
            // text.
            String uuid = c.optString("uuid");
            if (uuid.length() > 100) {
                uuid = uuid.substring(0, 100);
            }
            try {
                final byte[] bytes = uuid.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytes.length));
                offset += 1;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            // The API level is cast to short and written as two bytes, which the decoder reads
            // back unsigned.
            int apilevel = c.optInt("apilevel");
            byte baApiLevel[] = shortToBytes((short) apilevel);
            System.arraycopy(baApiLevel, 0, buffer, offset, baApiLevel.length);
            offset += baApiLevel.length;

            // Model, app name and app uid repeat the same pattern with caps of 30, 100 and 100
            // characters. An encoding longer than 127 bytes falls back to a zero length.
            String model = c.optString("model");
            if (model.length() > 30) {
                model = model.substring(0, 30);
            }
            try {
                final byte[] bytesModel = model.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytesModel.length));
                offset += 1;
                System.arraycopy(bytesModel, 0, buffer, offset, bytesModel.length);
                offset += bytesModel.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            String appName = c.optString("appname");
            if (appName.length() > 100) {
                appName = appName.substring(0, 100);
            }
            try {
                final byte[] bytesAppname = appName.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytesAppname.length));
                offset += 1;
                System.arraycopy(bytesAppname, 0, buffer, offset, bytesAppname.length);
                offset += bytesAppname.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            String appuid = c.optString("appuid");
            if (appuid.length() > 100) {
                appuid = appuid.substring(0, 100);
            }
            try {
                final byte[] bytesAppuid = appuid.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytesAppuid.length));
                offset += 1;
                System.arraycopy(bytesAppuid, 0, buffer, offset, bytesAppuid.length);
                offset += bytesAppuid.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            // The record must contain a "cgi" array. optJSONArray returns null when the key is
            // missing, and length() would then throw NullPointerException.
            final JSONArray jArrayCgi = c.optJSONArray("cgi");
            int CgiNum;
            CgiNum = jArrayCgi.length();

            // Arrays whose JSON text is shorter than 10 characters are treated as empty. For
            // example, "[]" has 2 characters and "[{}]" has 4, so both give zero cells even though
            // the second contains one element.
            int cgiLengthCheck = jArrayCgi.toString().length();
            if (cgiLengthCheck < 10) {
                CgiNum = 0;
            }

            int cgiType;
            if (CgiNum > 0) {
                int cgiroaming = c.optInt("cgiroaming");
                int cgiage = c.optInt("cgiage");
                cgiType = c.optInt("cgitype");
                int cginettype = c.optInt("cginettype");
                boolean isIn = false;
                for (int cgiTypeItem : CGI_TYPES) {
                    if (cgiTypeItem == cgiType) {
                        isIn = true;
                        break;
                    }
                }
                // An unknown type writes a zero count byte and sets the marker 9, so the switch
                // below writes no cells and the header fields are left out.
                if (!isIn) {
                    LogUtils.d("cgitype error");
                    buffer[offset] = 0;
                    offset += 1;
                    cgiType = 9;
                } else {
                    // The cell count must fit a signed byte, so more than 127 cells makes
                    // Byte.parseByte throw NumberFormatException.
                    buffer[offset] = Byte.parseByte(String.valueOf(CgiNum));
                    offset += 1;
                    // Roaming is written whenever cells are encoded. The decoder reads this byte
                    // only for versions above 3, so the encoder's layout matches that reader only
                    // from version 4.
                    buffer[offset] = Byte.parseByte(String.valueOf(cgiroaming));
                    offset += 1;
                    //cgiage超出0~127时按127写入
                    if (cgiage < 0 || cgiage > 127) {
                        cgiage = 127;
                    }
                    buffer[offset] = Byte.parseByte(String.valueOf(cgiage));
                    offset += 1;
                    buffer[offset] = Byte.parseByte(String.valueOf(cgiType));
                    offset += 1;
                    buffer[offset] = Byte.parseByte(String.valueOf(cginettype));
                    offset += 1;
                }
            } else {
                buffer[offset] = 0;
                offset += 1;
                cgiType = 9;
            }

            // The chosen cgitype applies to every cell in the array, so all cells are written with
            // the same layout.
            switch (cgiType) {
            case 1:
                // Each type 1 cell takes 11 bytes. For example, an mcc of 300 (0x012C) is written
                // as [0x2C,0x01], and values over 65535 keep only their low 16 bits.
                for (int j = 0; j < CgiNum; j++) {
                    JSONObject jCgiItem = jArrayCgi.optJSONObject(j);
                    int mcc = jCgiItem.optInt("mcc");
                    byte baMcc[] = shortToBytes((short) mcc);
                    System.arraycopy(baMcc, 0, buffer, offset, baMcc.length);
                    offset += baMcc.length;
                    int mnc = jCgiItem.optInt("mnc");
                    byte bytesMnc[] = shortToBytes((short) mnc);
                    System.arraycopy(bytesMnc, 0, buffer, offset, bytesMnc.length);
                    offset += bytesMnc.length;
                    int lac = jCgiItem.optInt("lac");
                    byte baLac[] = shortToBytes((short) lac);
                    System.arraycopy(baLac, 0, buffer, offset, baLac.length);
                    offset += baLac.length;
                    int cid = jCgiItem.optInt("cid");
                    byte baCid[] = intToBytes(cid);
                    System.arraycopy(baCid, 0, buffer, offset, baCid.length);
                    offset += baCid.length;
                    int cgisig = jCgiItem.optInt("cgisig");
                    // The signal must fit a signed byte. A reading such as -85 works, but 200
                    // makes Byte.parseByte throw NumberFormatException.
                    buffer[offset] = Byte.parseByte(String.valueOf(cgisig));
                    offset += 1;
                }
                break;
            case 2:
                // Each type 2 cell takes 19 bytes in the order the decoder's type 2 branch
                // expects: five shorts, then longitude and latitude as ints, then the signal byte.
                for (int j = 0; j < CgiNum; j++) {
                    JSONObject jCgiItem = jArrayCgi.optJSONObject(j);
                    int mccC = jCgiItem.optInt("mcc");
                    byte baMccC[] = shortToBytes((short) mccC);
                    System.arraycopy(baMccC, 0, buffer, offset, baMccC.length);
                    offset += baMccC.length;
                    int mncC = jCgiItem.optInt("mnc");
                    byte baMncC[] = shortToBytes((short) mncC);
                    System.arraycopy(baMncC, 0, buffer, offset, baMncC.length);
                    offset += baMncC.length;
                    int sid = jCgiItem.optInt("sid");
                    byte baSid[] = shortToBytes((short) sid);
                    System.arraycopy(baSid, 0, buffer, offset, baSid.length);
                    offset += baSid.length;
                    int nid = jCgiItem.optInt("nid");
                    byte baNid[] = shortToBytes((short) nid);
                    System.arraycopy(baNid, 0, buffer, offset, baNid.length);
                    offset += baNid.length;
                    int bid = jCgiItem.optInt("bid");
                    byte baBid[] = shortToBytes((short) bid);
                    System.arraycopy(baBid, 0, buffer, offset, baBid.length);
                    offset += baBid.length;
                    int cdmalon = jCgiItem.optInt("cdmalon");
                    byte baCdmaLon[] = intToBytes(cdmalon);
                    System.arraycopy(baCdmaLon, 0, buffer, offset, baCdmaLon.length);
                    offset += baCdmaLon.length;
                    int cdmalat = jCgiItem.optInt("cdmalat");
                    byte baCdmaLat[] = intToBytes(cdmalat);
                    System.arraycopy(baCdmaLat, 0, buffer, offset, baCdmaLat.length);
                    offset += baCdmaLat.length;
                    int cgisig = jCgiItem.optInt("cgisig");
                    buffer[offset] = Byte.parseByte(String.valueOf(cgisig));
                    offset += 1;
                }
                break;
            }

            // Without a connected BSSID only the flag byte 0 is written, and the SSID is not
            // looked up at all.
            String mmacbssid = c.optString("mmacbssid");
            String mmacssid = "";
            if (TextUtils.isEmpty(mmacbssid)) {
                buffer[offset] = 0;
                offset += 1;
            } else {
                buffer[offset] = 1;
                offset += 1;
                byte baMmacbssid[] = macToBytes(mmacbssid);
                System.arraycopy(baMmacbssid, 0, buffer, offset, baMmacbssid.length);
                offset += baMmacbssid.length;

                // The SSID is capped at 30 characters, and an empty SSID is written as a lone 0
                // length byte.
                mmacssid = c.optString("mmacssid");
                if (mmacssid.length() > 30) {
                    mmacssid = mmacssid.substring(0, 30);
                }
                try {
                    if (TextUtils.isEmpty(mmacssid)) {
                        buffer[offset] = 0;
                        offset += 1;
                    } else {
                        final byte[] bytesSsid = mmacssid.getBytes(HTTP.UTF_8);
                        buffer[offset] = Byte.parseByte(String.valueOf(bytesSsid.length));
                        offset += 1;
                        System.arraycopy(bytesSsid, 0, buffer, offset, bytesSsid.length);
                        offset += bytesSsid.length;
                    }
                } catch (Exception e) {
                    buffer[offset] = 0;
                    offset += 1;
                    LogUtils.log(getClass(), e);
                }
            }

            // The record must also contain a "wifi" array, for the same reason as "cgi", and it
            // goes through the same 10-character emptiness test.
            final JSONArray jArrayWifi = c.optJSONArray("wifi");
            int wifiNum;
            wifiNum = jArrayWifi.length();

            int wifiNumLengthCheck = jArrayWifi.toString().length();
            if (wifiNumLengthCheck < 10) {
                wifiNum = 0;
            }

            // The item count must fit a signed byte. The record's own "wifinum" value is compared
            // with the array size only for a log line and is never written.
            buffer[offset] = Byte.parseByte(String.valueOf(wifiNum));
            offset += 1;
            int wifiNumC = c.optInt("wifinum");
            if (wifiNum != wifiNumC) {
                LogUtils.d("wifinum error");
            }

            int wifiAge = 0;
            if (wifiNum > 0) {
                // The age defaults to 127 when the key is missing. Like the other parseByte
                // fields, it must stay within -128 to 127.
                wifiAge = c.optInt("wifiage", 127);

                buffer[offset] = Byte.parseByte(String.valueOf(wifiAge));
                offset += 1;

                // Each item is written in the full version-4 layout: BSSID, SSID, signal,
                // frequency, encryption flag, sub-age and encryption type. Changing this order
                // would misalign the decoder's Wi-Fi loop and everything after it.
                for (int wifiIndex = 0; wifiIndex < wifiNum; wifiIndex++) {
                    JSONObject jWifiItem = jArrayWifi.optJSONObject(wifiIndex);
                    String bssid = jWifiItem.optString("bssid");
                    // A malformed BSSID becomes six zero bytes, or throws NumberFormatException if
                    // it has six parts but one of them is not hexadecimal.
                    byte baBssid[] = macToBytes(bssid);
                    System.arraycopy(baBssid, 0, buffer, offset, baBssid.length);
                    offset += baBssid.length;
                    String ssid = jWifiItem.optString("ssid");
                    if (ssid.length() > 30) {
                        ssid = ssid.substring(0, 30);
                    }
                    try {
                        final byte[] baSsid = ssid.getBytes(HTTP.UTF_8);
                        buffer[offset] = Byte.parseByte(String.valueOf(baSsid.length));
                        offset += 1;
                        System.arraycopy(baSsid, 0, buffer, offset, baSsid.length);
                        offset += baSsid.length;
                    } catch (Exception e) {
                        buffer[offset] = 0;
                        offset += 1;
                        LogUtils.log(getClass(), e);
                    }

                    // A signal outside the signed byte range is replaced by 0 rather than clamped.
                    // For example, 200 becomes 0, while -60 is kept.
                    int wifisig = jWifiItem.optInt("wifisig");
                    if (wifisig > 127) {
                        wifisig = 0;
                    } else if (wifisig < -128) {
                        wifisig = 0;
                    }
                    buffer[offset] = Byte.parseByte(String.valueOf(wifisig));
                    offset += 1;

                    // This reads the key "wififrequency", and a missing key gives 0. The value is
                    // written as a four-byte little-endian int.
                    int wififrenquency = jWifiItem.optInt("wififrequency");
                    if (wififrenquency > Integer.MAX_VALUE) {
                        wififrenquency = Integer.MAX_VALUE;
                    }
                    if (wififrenquency < Integer.MIN_VALUE) {
                        wififrenquency = Integer.MIN_VALUE;
                    }
                    byte baFrenquency[] = intToBytes(wififrenquency);
                    System.arraycopy(baFrenquency, 0, buffer, offset, baFrenquency.length);
                    offset += baFrenquency.length;

                    // optBoolean gives true only for a JSON boolean true or the string "true", so
                    // a numeric 1 is encoded as 0.
                    boolean wifiEncrypt = jWifiItem.optBoolean("wifiencrypt");
                    buffer[offset] = Byte.parseByte(String.valueOf(wifiEncrypt ? 1 : 0));
                    offset += 1;

                    // A plain narrowing cast is used here instead of parseByte, so out-of-range
                    // values wrap instead of throwing. For example, 300 (0x12C) becomes 44 (0x2C).
                    byte wifisubage = (byte) jWifiItem.optInt("wifisubage");
                    buffer[offset] = wifisubage;
                    offset += 1;
                    // The encryption-type text is capped at 100 characters and written as a length
                    // byte plus UTF-8 bytes.
                    String wifiencrypttype = jWifiItem.optString("wifiencrypttype");
                    if (wifiencrypttype.length() > 100) {
                        wifiencrypttype = wifiencrypttype.substring(0, 100);
                    }
                    try {
                        final byte[] baEncryptType = wifiencrypttype.getBytes(HTTP.UTF_8);
                        buffer[offset] = Byte.parseByte(String.valueOf(baEncryptType.length));
                        offset += 1;
                        System.arraycopy(baEncryptType, 0, buffer, offset, baEncryptType.length);
                        offset += baEncryptType.length;
                    } catch (Exception e) {
                        buffer[offset] = 0;
                        offset += 1;
                        LogUtils.log(getClass(), e);
                    }
                }
            }

            final boolean hasgpsOriginal = c.optBoolean("hasgps", false);
            boolean hasgps = hasgpsOriginal;

            int gpsAge = 0;
            // With a fix, the block written here is exactly what the decoder reads: the flag, mock
            // byte, age, two ints, altitude, accuracy, speed, bearing, three ints and three count
            // bytes.
            if (hasgps) {
                buffer[offset] = 1;
                offset += 1;
                // A missing mock flag defaults to true, so such a record is marked as mock.
                boolean ismock = c.optBoolean("ismock", true);
                buffer[offset] = Byte.parseByte(String.valueOf(ismock ? 1 : 0));
                offset += 1;
                // The GPS age defaults to 127 and is not clamped, so it must already fit a signed
                // byte.
                gpsAge = c.optInt("gpsage", 127);
                buffer[offset] = Byte.parseByte(String.valueOf(gpsAge));
                offset += 1;

                int gpslon = c.optInt("gpslon");
                byte baGpslon[] = intToBytes(gpslon);
                System.arraycopy(baGpslon, 0, buffer, offset, baGpslon.length);
                offset += baGpslon.length;

                int gpslat = c.optInt("gpslat");
                byte baGpslat[] = intToBytes(gpslat);
                System.arraycopy(baGpslat, 0, buffer, offset, baGpslat.length);
                offset += baGpslat.length;

                // Altitude is cast to short. Negative altitudes therefore appear in the decoder's
                // unsigned read as 65536 plus the value.
                int altitude = c.optInt("altitude");
                byte baAltitude[] = shortToBytes((short) altitude);
                System.arraycopy(baAltitude, 0, buffer, offset, baAltitude.length);
                offset += baAltitude.length;

                // The cast comes before the sign test. For example, 40000 casts to -25536 and is
                // then replaced by 127, and a missing accuracy writes 0.
                short accu = (short) c.optInt("accu");
                if (accu < 0) {
                    accu = 127;
                }
                byte baAccu[] = shortToBytes(accu);
                System.arraycopy(baAccu, 0, buffer, offset, baAccu.length);
                offset += baAccu.length;

                // Speeds below 0 or above 127 are written as 127, so the byte stays positive.
                int speed = c.optInt("speed");
                if (speed < 0 || speed > 127) {
                    speed = 127;
                }
                buffer[offset] = Byte.parseByte(String.valueOf(speed));
                offset += 1;

                // Bearing is also truncated to 16 bits and read back unsigned, so any bearing from
                // 0 to 360 round-trips.
                short bearing = (short) c.optInt("bearing");
                byte baBearing[] = shortToBytes(bearing);
                System.arraycopy(baBearing, 0, buffer, offset, baBearing.length);
                offset += baBearing.length;

                // HDOP, PDOP and VDOP are taken as ints and written as four little-endian bytes
                // each, with no scaling.
                int hdop = c.optInt("hdop");
                byte baHdop[] = intToBytes(hdop);
                System.arraycopy(baHdop, 0, buffer, offset, baHdop.length);
                offset += baHdop.length;

                int pdop = c.optInt("pdop");
                byte baPdop[] = intToBytes(pdop);
                System.arraycopy(baPdop, 0, buffer, offset, baPdop.length);
                offset += baPdop.length;

                int vdop = c.optInt("vdop");
                byte baVdop[] = intToBytes(vdop);
                System.arraycopy(baVdop, 0, buffer, offset, baVdop.length);
                offset += baVdop.length;


                // Status, satellite count and satellites used all use the same rule: a value
                // outside -128 to 127 becomes 0 instead of throwing.
                int gpsstatus = c.optInt("gpsstatus");
                if (gpsstatus > 127) {
                    gpsstatus = 0;
                } else if (gpsstatus < -128) {
                    gpsstatus = 0;
                }
                buffer[offset] = Byte.parseByte(String.valueOf(gpsstatus));
                offset += 1;

                int satenum = c.optInt("satenum");
                if (satenum > 127) {
                    satenum = 0;
                } else if (satenum < -128) {
                    satenum = 0;
                }
                buffer[offset] = Byte.parseByte(String.valueOf(satenum));
                offset += 1;
                int usedinfixnum = c.optInt("usedinfixnum");
                if (usedinfixnum > 127) {
                    usedinfixnum = 0;
                } else if (usedinfixnum < -128) {
                    usedinfixnum = 0;
                }
                buffer[offset] = Byte.parseByte(String.valueOf(usedinfixnum));
                offset += 1;
            } else {
                // Without a fix the whole GPS block collapses to this single 0 flag byte.
                buffer[offset] = 0;
                offset += 1;
            }


            // The device group is written for every record whatever its version, although the
            // decoder reads it only from version 3.
            boolean isvpn = c.optBoolean("isvpn", false);
            buffer[offset] = Byte.parseByte(String.valueOf(isvpn ? 1 : 0));
            offset += 1;
            // The network type must fit a signed byte, or Byte.parseByte throws
            // NumberFormatException.
            int nettype = c.optInt("nettype");
            buffer[offset] = Byte.parseByte(String.valueOf(nettype));
            offset += 1;

            // Brand, screen parameters, OS language and device name are each capped at 30
            // characters and length-prefixed, with the same zero-length fallback.
            String brand = c.optString("brand");
            if (brand.length() > 30) {
                brand = brand.substring(0, 30);
            }
            try {
                byte[] bytes = brand.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytes.length));
                offset += 1;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            // The root flag is one byte, 1 or 0, taken from a JSON boolean that defaults to false.
            boolean isrooted = c.optBoolean("isrooted", false);
            buffer[offset] = Byte.parseByte(String.valueOf(isrooted ? 1 : 0));
            offset += 1;

            String screenparam = c.optString("screenparam");
            if (screenparam.length() > 30) {
                screenparam = screenparam.substring(0, 30);
            }
            try {
                final byte[] bytesScreenparam = screenparam.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytesScreenparam.length));
                offset += 1;
                System.arraycopy(bytesScreenparam, 0, buffer, offset, bytesScreenparam.length);
                offset += bytesScreenparam.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            String osLanguage = c.optString("os_language");
            if (osLanguage.length() > 30) {
                osLanguage = osLanguage.substring(0, 30);
            }
            try {
                final byte[] bytesOsLanguage = osLanguage.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytesOsLanguage.length));
                offset += 1;
                System.arraycopy(bytesOsLanguage, 0, buffer, offset, bytesOsLanguage.length);
                offset += bytesOsLanguage.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            String devicename = c.optString("devicename");
            if (devicename.length() > 30) {
                devicename = devicename.substring(0, 30);
            }
            try {
                byte[] bytes = devicename.getBytes(HTTP.UTF_8);
                buffer[offset] = Byte.parseByte(String.valueOf(bytes.length));
                offset += 1;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset] = 0;
                offset += 1;
                LogUtils.log(getClass(), e);
            }

            // The device start time is written as an eight-byte long, and a missing value gives 0.
            long device_startedtime = c.optLong("devicestartedtime");
            byte baDeviceStartTime[] = longToBytes(device_startedtime);
            System.arraycopy(baDeviceStartTime, 0, buffer, offset, baDeviceStartTime.length);
            offset += baDeviceStartTime.length;

            // The sensor flag is written as given, but only a value of exactly 1 adds the sensor
            // block. The decoder likewise treats only byte 1 as having the block, so a value of 2
            // leaves both sides without it.
            int hassensordata = c.optInt("hassensordata");
            buffer[offset] = Byte.parseByte(String.valueOf(hassensordata));
            offset += 1;
            // The sensor block adds 37 bytes in the order the decoder reads them.
            if (hassensordata == 1) {
                int sensor_gpsx = c.optInt("sensor_gpsx");
                byte baSensorGpsx[] = intToBytes(sensor_gpsx);
                System.arraycopy(baSensorGpsx, 0, buffer, offset, baSensorGpsx.length);
                offset += baSensorGpsx.length;

                int sensor_gpsy = c.optInt("sensor_gpsy");
                byte baSensorGpsy[] = intToBytes(sensor_gpsy);
                System.arraycopy(baSensorGpsy, 0, buffer, offset, baSensorGpsy.length);
                offset += baSensorGpsy.length;

                long sensor_gpstime = c.optLong("sensor_gpstime");
                byte baSensorGpstime[] = longToBytes(sensor_gpstime);
                System.arraycopy(baSensorGpstime, 0, buffer, offset, baSensorGpstime.length);
                offset += baSensorGpstime.length;

                short gpsaltitude = (short) c.optInt("sensor_gpsaltitude");
                byte baGpsaltitude[] = shortToBytes(gpsaltitude);
                System.arraycopy(baGpsaltitude, 0, buffer, offset, baGpsaltitude.length);
                offset += baGpsaltitude.length;

                // The magnetic accuracy, screen state and position values must each fit a signed
                // byte.
                int sensor_magnetic_accu = c.optInt("sensor_magnetic_accu");
                buffer[offset] = Byte.parseByte(String.valueOf(sensor_magnetic_accu));
                offset += 1;
                int sensor_magnetic_x = c.optInt("sensor_magnetic_x");
                byte baMagneticx[] = intToBytes(sensor_magnetic_x);
                System.arraycopy(baMagneticx, 0, buffer, offset, baMagneticx.length);
                offset += baMagneticx.length;
                int sensor_magnetic_y = c.optInt("sensor_magnetic_y");
                byte baMagneticy[] = intToBytes(sensor_magnetic_y);
                System.arraycopy(baMagneticy, 0, buffer, offset, baMagneticy.length);
                offset += baMagneticy.length;
                int sensor_magnetic_z = c.optInt("sensor_magnetic_z");
                byte baMagneticz[] = intToBytes(sensor_magnetic_z);
                System.arraycopy(baMagneticz, 0, buffer, offset, baMagneticz.length);
                offset += baMagneticz.length;

                int sensor_screen_on = c.optInt("sensor_screen_on");
                buffer[offset] = Byte.parseByte(String.valueOf(sensor_screen_on));
                offset += 1;

                int sensor_pos = c.optInt("sensor_pos");
                buffer[offset] = Byte.parseByte(String.valueOf(sensor_pos));
                offset += 1;


                int stepCount = c.optInt("sensor_step_count");
                byte baStepCount[] = intToBytes(stepCount);
                System.arraycopy(baStepCount, 0, buffer, offset, baStepCount.length);
                offset += baStepCount.length;

            }

            LogUtils.d("before appendBluetooths" + offset);
            // This appends the builder's Bluetooth section, the same for every record, after the
            // device group. The decoder reads it only from version 4.
            writeBluetooths(builder);
            LogUtils.d("after appendBluetooths" + offset);
            // The record is copied out at its exact length, so the checksum covers the bytes from
            // the version byte through the Bluetooth section and nothing of the unused buffer
            // tail.
            byte bytes[] = new byte[offset];
            System.arraycopy(buffer, 0, bytes, 0, offset);
            byte baRealWithOutCrc[] = bytes;
            // Dropping the buffer here means any helper call outside this loop fails until the
            // next record allocates a new one.
            buffer = null;

            // CRC32 gives a value from 0 to 4294967295, which is stored as eight little-endian
            // bytes with the top four zero, ready for the decoder's bytesToLong read.
            final CRC32 crc32 = new CRC32();
            crc32.update(baRealWithOutCrc);
            byte[] baCrc32 = longToBytes(crc32.getValue());

            byte baReal[] = new byte[offset + baCrc32.length];
            System.arraycopy(baRealWithOutCrc, 0, baReal, 0, offset);
            System.arraycopy(baCrc32, 0, baReal, offset, baCrc32.length);
            LogUtils.d("after baRealWithOutCrc" + baRealWithOutCrc.length);
            LogUtils.d("after baCrc32" + baCrc32.length);
            // After this addition the cursor equals the full record length including the CRC. The
            // next line uses it to advance the packing position.
            offset += baCrc32.length;

            // Records are placed back to back. For example, records of 120 and 95 bytes end up at
            // positions 0 and 120.
            System.arraycopy(baReal, 0, realReported, realReportOffset, baReal.length);
            realReportOffset += offset;
        }
        // The result is trimmed to the bytes actually written. In the example of records of 120
        // and 95 bytes, the returned array holds 215 bytes.
        byte baUploadReal[] = new byte[realReportOffset];
        LogUtils.d("after baUploadReal" + baUploadReal.length);
        System.arraycopy(realReported, 0, baUploadReal, 0, realReportOffset);
        return baUploadReal;
    }
}
