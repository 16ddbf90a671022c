/*
 * Builds the list of React packages: it first calls the static e.a with the application context in
 * both arguments, then returns a list holding a single e built around an anonymous h. That h
 * returns a new PaiMapLocationSource for any source id, null from a(), and a fixed string from
 * b().
 */
package com.sankuai.meituan.pai.mrn;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.component.map.e;
import com.meituan.android.mrn.component.map.h;
import com.sankuai.meituan.mapsdk.maps.interfaces.ab;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.location.PaiMapLocationSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PaiMrnPackageBuilder implements IMRNPackageBuilder {
    @Override
    public List<ReactPackage> a() {
        e.a(BaseConfigCommon.getContext(),
                BaseConfigCommon.getContext());
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new e(new h() {
            @Override
            public ab a(String originMapSourceSDKId) {
                return new PaiMapLocationSource();
            }

            @Override
            public File a() {
                return null;
            }

            @Override
            public String b() {
                return "YOUR_MAP_SDK_KEY";
            }
        }));
        return packages;
    }
}
