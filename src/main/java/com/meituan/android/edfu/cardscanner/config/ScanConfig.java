package com.meituan.android.edfu.cardscanner.config;

/**
 * What to scan: the kind of scan and the card (0 the front of an ID card, 1 its back).
 */
public class ScanConfig {
    private final int scanType;
    private final int cardType;

    private ScanConfig(Builder builder) {
        this.scanType = builder.scanType;
        this.cardType = builder.cardType;
    }

    public int getScanType() {
        return scanType;
    }

    public int getCardType() {
        return cardType;
    }

    public static class Builder {
        private int scanType;
        private int cardType;

        public Builder setScanType(int scanType) {
            this.scanType = scanType;
            return this;
        }

        public Builder setCardType(int cardType) {
            this.cardType = cardType;
            return this;
        }

        public ScanConfig build() {
            return new ScanConfig(this);
        }
    }
}
