/*
 * Describes one category item for Android parceling and JSON binding: a name, a description, a
 * numeric type id, an optional PriceItem and a list of nested Price entries. Price carries a
 * per-attribute price, a required flag that it maps to RequiredType, and its own PriceItem. Each
 * class writes its fields to a Parcel in one fixed order, and its CREATOR reads them back in that
 * same order. Adding or moving a field therefore means changing both sides together.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

import java.util.ArrayList;

@JsonBean
public class Category implements Parcelable {
    // 场景类型：室外
    public static final int TYPE_OUTDOOR = 0;
    // 场景类型：室内
    public static final int TYPE_INDOOR = 1;
    // 场景类型：购物中心
    public static final int SHOPPING_MALL = 2;

    // category item描述
    private String desc;
    // category item名称
    private String name;
    // 价格信息
    private ArrayList<Price> priceInfo;
    // category id
    private long typeId;

    // 价格
    private PriceItem priceItem;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Price> getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(ArrayList<Price> priceInfo) {
        this.priceInfo = priceInfo;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public PriceItem getPriceItem() {
        return priceItem;
    }

    public void setPriceItem(PriceItem priceItem) {
        this.priceItem = priceItem;
    }

    @JsonBean
    public static class Price implements Parcelable {
        // 子分类
        private String attr;
        // 差异化价格
        private int price;
        // 是否必填
        private int required;
        // 必填枚举定义
        public enum RequiredType {
            REQUIRED, OPTIONAL
        }

        // 价格
        private PriceItem priceItem;

        public String getAttr() {
            return attr;
        }

        public void setAttr(String attr) {
            this.attr = attr;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public PriceItem getPriceItem() {
            return priceItem;
        }

        public void setPriceItem(PriceItem priceItem) {
            this.priceItem = priceItem;
        }

        /**
         * Maps the raw required flag: 1 gives REQUIRED, while 0 and every other value give
         * OPTIONAL, so a flag of 2 or -1 reads as OPTIONAL.
         */
        public RequiredType getRequiredType() {
            RequiredType requiredType;
            switch (required) {
                case 0:
                    requiredType = RequiredType.OPTIONAL;
                    break;
                case 1:
                    requiredType = RequiredType.REQUIRED;
                    break;
                default:
                    requiredType = RequiredType.OPTIONAL;
                    break;
            }
            return requiredType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(attr);
            out.writeInt(price);
            out.writeInt(required);
            // writeParcelable stores the class name before the data and accepts null, which is why
            // the reader passes a class loader and casts the result.
            out.writeParcelable(priceItem, flags);
        }

        public static final Creator<Price> CREATOR
                = new Creator<Price>() {

            @Override
            public Price createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public Price[] newArray(int size) {
                return newArrayOf(size);
            }

            // Builds a Price through its setters, reading the fields in the order writeToParcel
            // wrote them.
            public Price readFromParcel(Parcel in) {
                Price price = new Price();
                price.setAttr(in.readString());
                price.setPrice(in.readInt());
                price.setRequired(in.readInt());
                price.setPriceItem((PriceItem) in.readParcelable(PriceItem.class.getClassLoader()));
                return price;
            }

            public Price[] newArrayOf(int size) {
                return new Price[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(desc);
        out.writeString(name);
        // writeList tags each element by type, so Price entries go out with their class name; a
        // null list is written as a length of -1.
        out.writeList(priceInfo);
        out.writeLong(typeId);
        out.writeParcelable(priceItem, flags);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Category objects from a Parcel.
     */
    public static final Creator<Category> CREATOR
            = new Creator<Category>() {

        @Override
        public Category createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Category[] newArray(int size) {
            return newArrayOf(size);
        }

        public Category readFromParcel(Parcel in) {
            Category category = new Category();
            category.setDesc(in.readString());
            category.setName(in.readString());
            // readArrayList needs Price's class loader to rebuild the tagged Price entries, and it
            // returns null when -1 was written, so a null priceInfo stays null.
            category.setPriceInfo(in.readArrayList(Price.class.getClassLoader()));
            category.setTypeId(in.readLong());
            // Mirrors the last writeToParcel step; reading out of order would shift every later
            // field.
            category.setPriceItem((PriceItem) in.readParcelable(PriceItem.class.getClassLoader()));
            return category;
        }

        public Category[] newArrayOf(int size) {
            return new Category[size];
        }
    };
}
