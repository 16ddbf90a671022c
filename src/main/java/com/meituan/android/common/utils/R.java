package com.meituan.android.common.utils;

public final class R {

    public static final class string {
        public static final int commonutil_aftertomorrow = 2131296339;

        public static final int commonutil_complete = 2131296340;

        public static final int commonutil_confirm = 2131296341;

        public static final int commonutil_data_loading = 2131296342;

        public static final int commonutil_day = 2131296343;

        public static final int commonutil_friday = 2131296344;

        public static final int commonutil_hour = 2131296345;

        public static final int commonutil_hr = 2131296346;

        public static final int commonutil_idutils_areacode_abroad = 2131296347;

        public static final int commonutil_idutils_areacode_anhui = 2131296348;

        public static final int commonutil_idutils_areacode_beijing = 2131296349;

        public static final int commonutil_idutils_areacode_chongqing = 2131296350;

        public static final int commonutil_idutils_areacode_fujian = 2131296351;

        public static final int commonutil_idutils_areacode_gansu = 2131296352;

        public static final int commonutil_idutils_areacode_guangdong = 2131296353;

        public static final int commonutil_idutils_areacode_guangxi = 2131296354;

        public static final int commonutil_idutils_areacode_guizhou = 2131296355;

        public static final int commonutil_idutils_areacode_hainan = 2131296356;

        public static final int commonutil_idutils_areacode_heibei = 2131296357;

        public static final int commonutil_idutils_areacode_heilongjiang = 2131296358;

        public static final int commonutil_idutils_areacode_henan = 2131296359;

        public static final int commonutil_idutils_areacode_hongkong = 2131296360;

        public static final int commonutil_idutils_areacode_hubei = 2131296361;

        public static final int commonutil_idutils_areacode_hunan = 2131296362;

        public static final int commonutil_idutils_areacode_jiangsu = 2131296363;

        public static final int commonutil_idutils_areacode_jiangxi = 2131296364;

        public static final int commonutil_idutils_areacode_jilin = 2131296365;

        public static final int commonutil_idutils_areacode_liaoning = 2131296366;

        public static final int commonutil_idutils_areacode_macau = 2131296367;

        public static final int commonutil_idutils_areacode_neimenggu = 2131296368;

        public static final int commonutil_idutils_areacode_ningxia = 2131296369;

        public static final int commonutil_idutils_areacode_qinghai = 2131296370;

        public static final int commonutil_idutils_areacode_shandong = 2131296371;

        public static final int commonutil_idutils_areacode_shanghai = 2131296372;

        public static final int commonutil_idutils_areacode_shanxi_jin = 2131296373;

        public static final int commonutil_idutils_areacode_shanxi_shan = 2131296374;

        public static final int commonutil_idutils_areacode_sichuan = 2131296375;

        public static final int commonutil_idutils_areacode_taiwan = 2131296376;

        public static final int commonutil_idutils_areacode_tianjin = 2131296377;

        public static final int commonutil_idutils_areacode_xinjiang = 2131296378;

        public static final int commonutil_idutils_areacode_xizang = 2131296379;

        public static final int commonutil_idutils_areacode_yunnan = 2131296380;

        public static final int commonutil_idutils_areacode_zhejiang = 2131296381;

        public static final int commonutil_idutils_errorInfo_areacode = 2131296382;

        public static final int commonutil_idutils_errorInfo_birthday_invalid = 2131296383;

        public static final int commonutil_idutils_errorInfo_birthday_range = 2131296384;

        public static final int commonutil_idutils_errorInfo_date_invalid = 2131296385;

        public static final int commonutil_idutils_errorInfo_format = 2131296386;

        public static final int commonutil_idutils_errorInfo_invalid = 2131296387;

        public static final int commonutil_idutils_errorInfo_month_invalid = 2131296388;

        public static final int commonutil_idutils_errorInfo_size = 2131296389;

        public static final int commonutil_min = 2131296390;

        public static final int commonutil_minute = 2131296391;

        public static final int commonutil_monday = 2131296392;

        public static final int commonutil_month = 2131296393;

        public static final int commonutil_noupdatelasttime = 2131296394;

        public static final int commonutil_saturday = 2131296395;

        public static final int commonutil_second = 2131296396;

        public static final int commonutil_sunday = 2131296397;

        public static final int commonutil_thursday = 2131296398;

        public static final int commonutil_today = 2131296399;

        public static final int commonutil_tomorrow = 2131296400;

        public static final int commonutil_tuesday = 2131296401;

        public static final int commonutil_wednesday = 2131296402;

        public static final int commonutil_week = 2131296403;

        public static final int commonutil_year = 2131296404;

        public static final int commonutil_yesterday = 2131296405;

        public static final int commonutil_zhou = 2131296406;

        public string() {
        }
    }

    public static final class layout {
        public static final int commonutil_progress_custome = 2130968660;

        public layout() {
        }
    }

    public static final class id {
        public static final int bar = 2131689893;

        public static final int content = 2131689705;

        public id() {
        }
    }

    public static final class drawable {
        public static final int commonutil_default_text_color = 2130837722;

        public static final int commonutil_dialog_body = 2130837723;

        public static final int commonutil_ic_progress = 2130837724;

        public static final int commonutil_ic_unknown_image = 2130837725;

        public static final int commonutil_progress_bar = 2130837726;

        public drawable() {
        }
    }

    public static final class style {
        public static final int commonutil_giftcardDialog = 2131427801;
        public static final int commonutil_progress_bar_style_small = 2131427802;
        public static final int commonutil_text_black = 2131427803;
        public static final int commonutil_text_black_large = 2131427804;
        
        public style() {
        }
    }
}
