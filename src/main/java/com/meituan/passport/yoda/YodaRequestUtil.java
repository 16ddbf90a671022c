package com.meituan.passport.yoda;

public class YodaRequestUtil
{

    public interface IReponseYoda
    {
        public void onResult(String requestCode, String responseCode);
    }
}
