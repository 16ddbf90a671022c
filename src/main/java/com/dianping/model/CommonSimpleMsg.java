/*
 * Holds a message record of codes, texts, an icon and a flag, and moves it between three forms:
 * the archive format read by decode, a tag-prefixed Android parcel written by writeToParcel and
 * read back by CREATOR, and a DPObject built by toDPObject. The parcel tags equal the archive
 * member hashes written in hex, so 0x44fb and 17659 name the same field. Every constructor fills
 * strings with empty text and numbers with zero, so fields a source leaves out keep those
 * defaults.
 */
package com.dianping.model;

import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;

public class CommonSimpleMsg extends SimpleMsg {

	/**
	 * A type code equal to 0x292a yields an instance marked present; any other code yields one
	 * marked not present, with the same defaults otherwise.
	 */
	public static final DecodingFactory<CommonSimpleMsg> FACTORY = new DecodingFactory<CommonSimpleMsg>() {

		public CommonSimpleMsg[] createArray(int size) {
			return new CommonSimpleMsg[size];
		}

		public CommonSimpleMsg createInstance(int type) {
			return (type == 0x292a ? new CommonSimpleMsg() : new CommonSimpleMsg(false));
		}
	};

    public static final Parcelable.Creator<CommonSimpleMsg> CREATOR = new android.os.Parcelable.Creator() {
        public CommonSimpleMsg[] newModelArray(int size) {
            return new CommonSimpleMsg[size];
        }

        public CommonSimpleMsg readModel(android.os.Parcel parcel) {
            // Starting from the no-argument constructor means fields whose tags are absent stay at
            // their defaults, and present stays true unless the 0xa49 tag says otherwise.
            CommonSimpleMsg model = new CommonSimpleMsg();
            // each value follows its member hash; -1 ends the record
            for (int flag = parcel.readInt(); flag != -1; flag = parcel.readInt()) {
                // An unknown tag reads no value, so the next int is taken as a tag; a writer must
                // therefore use only the tags handled here. Tags may arrive in any order.
                switch (flag) {
                    default:
                        break;

                	case 0x8d:
					model.statusCode=parcel.readInt();
					break;

                    case 0xa49:
                        // Only 1 reads as true, matching the 1/0 encoding in writeToParcel.
                        model.present = parcel.readInt() == 1;
                        break;

                    case 0x36e9:
                        model.title = parcel.readString();
                        break;

                    case 0x44fb:
                        model.errorCode = parcel.readInt();
                        break;

                    case 0x57b6:
                        model.content = parcel.readString();
                        break;

                    case 0x63ea:
                        model.data = parcel.readString();
                        break;

                    case 0x7368:
                        model.errorMsg = parcel.readString();
                        break;

                    case 0x73ad:
                        model.flag = parcel.readInt();
                        break;

                    case 0xb0bb:
                        model.icon = parcel.readInt();
                        break;

                    case 0xefe5:
                        model.returnId = parcel.readInt();
                        break;
                }
            }

            return model;
        }

        public Object[] newArray(int size) {
            return newModelArray(size);
        }

        public Object createFromParcel(android.os.Parcel source) {
            return readModel(source);
        }

    };

    public static DPObject[] toDPObjectArray(CommonSimpleMsg array[]) {
        // Null and empty input both give null rather than an empty array.
        if (array == null || array.length <= 0) {
            return null;
        }
        com.dianping.archive.DPObject ads[] = new com.dianping.archive.DPObject[array.length];
        int i = 0;
        // Null entries stay null at the same index, e.g. [m, null] becomes [m.toDPObject(), null].
        for (int j = array.length; i < j; i++) {
            if (array[i] != null) {
                ads[i] = array[i].toDPObject();
            } else {
                ads[i] = null;
            }
        }

        return ads;
    }

    public CommonSimpleMsg() {
        present = true;
        errorCode = 0;
        errorMsg = "";
        returnId = 0;
        data = "";
        flag = 0;
        icon = 0;
        content = "";
        title = "";
        statusCode = 0;
    }

    public CommonSimpleMsg(boolean isPresent) {
        present = isPresent;
        errorCode = 0;
        errorMsg = "";
        returnId = 0;
        data = "";
        flag = 0;
        icon = 0;
        content = "";
        title = "";
        statusCode = 0;
    }

    public CommonSimpleMsg(boolean isPresent, int i) {
    	i++;
        present = isPresent;
        errorCode = 0;
        errorMsg = "";
        returnId = 0;
        data = "";
        flag = 0;
        this.icon = 0;
        content = "";
        title = "";
        statusCode = 0;
    }

    /**
     * Field values are stored under capitalised keys such as ErrorCode and ReturnID, while present
     * goes under isPresent.
     */
    @Override
    public DPObject toDPObject() {
    	return (new com.dianping.archive.DPObject("CommonSimpleMsg")).edit().put("isPresent", present).put("ErrorCode", errorCode).put("ErrorMsg", errorMsg).put("ReturnID", returnId).put("Data", data).put("Flag", flag).put("Icon", icon).put("Content", content).put("Title", title).put("StatusCode", statusCode).build();
    }

    public void decode(com.dianping.archive.Unarchiver archiver) throws ArchiveException {
        // The outer loop runs its body once, since the break after the inner loop leaves it; the
        // inner loop reads member hashes until a non-positive one ends the object.
        while(true) {
            int property = -1;
            while((property = archiver.readMemberHash()) > 0) {
                switch(property) {
				case 141:
				this.statusCode=archiver.readInt();
				break;
                case 2633:
                    present = archiver.readBoolean();
                    break;

                case 17659:
                    errorCode = archiver.readInt();
                    break;

                case 29544:
                    errorMsg = archiver.readString();
                    break;

                case 61413:
                    returnId = archiver.readInt();
                    break;

                case 25578:
                    data= archiver.readString();
                    break;

                case 29613:
                    flag = archiver.readInt();
                    break;

                case 45243:
                    icon = archiver.readInt();
                    break;

                case 22454:           	        
	                    content= archiver.readString();          	               
	                break;
                case 14057:
                	title= archiver.readString();          
                    break;
                default:
                    // Unknown members are skipped whole, so an archive carrying extra fields still
                    // decodes; members never seen keep their constructor values.
                    archiver.skipAny();
                    break;
                }
            }
            break;
        }
    }

    /**
     * Field order here differs from the read switch, which works because readModel dispatches on
     * each tag; the final -1 must stay last, or readModel keeps reading ints as tags beyond the
     * record.
     */
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // each value is preceded by its member hash; -1 ends the record
        parcel.writeInt(0xa49);
        parcel.writeInt(present ? 1 : 0);
        parcel.writeInt(0x44fb);
        parcel.writeInt(errorCode);
        parcel.writeInt(0x7368);
        parcel.writeString(errorMsg);
        parcel.writeInt(0xefe5);
        parcel.writeInt(returnId);
        parcel.writeInt(0x63ea);
        parcel.writeString(data);
        parcel.writeInt(0x73ad);
        parcel.writeInt(flag);
        parcel.writeInt(0xb0bb);
        parcel.writeInt(icon);
        parcel.writeInt(0x57b6);
        parcel.writeString(content);
        parcel.writeInt(0x36e9);
        parcel.writeString(title);
        parcel.writeInt(0x8d);
        parcel.writeInt(statusCode);
        parcel.writeInt(-1);
    }
}
