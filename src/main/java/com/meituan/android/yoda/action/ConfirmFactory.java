/*
 * Turns an integer verification type into an IConfirm that can build and show the matching
 * fragment. createConfirm switches on the type and builds an anonymous ICreator for that case. The
 * creator's createObject returns a new fragment, getTag returns that fragment class's simple name,
 * and getType returns the same type value. The creator is wrapped in either a
 * DialogFragmentConfirm or a FragmentConfirm, and callers then use that wrapper's show or
 * createFragment, which call back into the creator. A type with no case yields null, and the
 * optional Bundle reaches only two fragment kinds.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;
import com.meituan.android.yoda.fragment.CompleteBirthdayFragment;
import com.meituan.android.yoda.fragment.CompleteNameFragment;
import com.meituan.android.yoda.fragment.CompletePhoneFragment;
import com.meituan.android.yoda.fragment.ConfirmListFragment;
import com.meituan.android.yoda.fragment.CountryCodeFragment;
import com.meituan.android.yoda.fragment.CustomerServicesFragment;
import com.meituan.android.yoda.fragment.DescriptionFragment;
import com.meituan.android.yoda.fragment.HistoryAddressFragment;
import com.meituan.android.yoda.fragment.InfoErrorFragment;
import com.meituan.android.yoda.fragment.MerchantTradeNumber;
import com.meituan.android.yoda.fragment.NineDiagramDialogFragment;
import com.meituan.android.yoda.fragment.PwdFragment;
import com.meituan.android.yoda.fragment.SliderDialogFragment;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.fragment.TradeNumberFragment;
import com.meituan.android.yoda.fragment.VoiceFragment;
import com.meituan.android.yoda.fragment.YodaWebViewFragment;
import com.meituan.android.yoda.interfaces.ICreator;

/**
 * Function: 验证App工厂类
 */
public final class ConfirmFactory {

    /**
     * Same as passing a null Bundle, so no type gets caller-supplied arguments; for example
     * createConfirm(4) behaves exactly like createConfirm(4, null).
     */
    public static IConfirm createConfirm(int type) {
        return ConfirmFactory.createConfirm(type, null);
    }

    /**
     * Builds a new wrapper and a new creator on every call, and nothing is cached between calls.
     * Any type without a case, such as 0 or 2, returns null, so callers must check the result
     * before calling show.
     */
    public static IConfirm createConfirm(int type, @Nullable Bundle args) {
        // Stays null when no case matches, because the switch below has no default branch.
        IConfirm confirm = null;
        // The order of the cases does not matter. Each label is a distinct constant and each
        // branch ends with break, so at most one wrapper is built per call.
        switch (type) {
            // Types 1, 71 and 103 are shown as dialogs through DialogFragmentConfirm. Every other type
            // goes through FragmentConfirm.
            case 1:
                // Every creator in this switch follows one pattern: createObject returns a fresh
                // instance on each call, getTag returns the class's simple name, and getType
                // repeats the case label. So createConfirm(1) yields a creator whose getType() is
                // 1 and whose tag is "CaptchaDialogFragment".
                confirm = new DialogFragmentConfirm(new ICreator<BaseDialogFragment>() {
                    @Override
                    public BaseDialogFragment createObject() {
                        return new CaptchaDialogFragment();
                    }

                    @Override
                    public String getTag() {
                        return CaptchaDialogFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 1;
                    }
                });
                break;
            case 4:
                // Trace for type 4: the FragmentConfirm gets no arguments Bundle. Its
                // createFragment later makes a new Bundle holding only request_code and sets it on
                // the new SmsFragment.
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new SmsFragment();
                    }

                    @Override
                    public String getTag() {
                        return SmsFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 4;
                    }
                });
                break;
            case 18:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new PwdFragment();
                    }

                    @Override
                    public String getTag() {
                        return PwdFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 18;
                    }
                });
                break;
            case 90:
                // Each case uses a different fragment class, so each type gets its own tag; two
                // confirms of the same type share a tag.
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new TradeNumberFragment();
                    }

                    @Override
                    public String getTag() {
                        return TradeNumberFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 90;
                    }
                });
                break;
            case 97:
                // The class here is MerchantTradeNumber, so "MerchantTradeNumber" is the tag this
                // type is registered and looked up under.
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new MerchantTradeNumber();
                    }

                    @Override
                    public String getTag() {
                        return MerchantTradeNumber.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 97;
                    }
                });
                break;
            case 87:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new CompletePhoneFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompletePhoneFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 87;
                    }
                });
                break;
            case 89:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new CompleteBirthdayFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompleteBirthdayFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 89;
                    }
                });
                break;
            case 100:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new CompleteNameFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompleteNameFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 100;
                    }
                });
                break;
            // The large labels from 2147483642 up to 2147483647 are plain int constants inside the
            // int range. The largest equals Integer.MAX_VALUE, and each one is echoed unchanged by
            // its creator's getType.
            case 2147483645:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new DescriptionFragment();
                    }

                    @Override
                    public String getTag() {
                        return DescriptionFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483645;
                    }
                });
                break;
            case 79:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new HistoryAddressFragment();
                    }

                    @Override
                    public String getTag() {
                        return HistoryAddressFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 79;
                    }
                });
                break;
            // One of only two cases that forwards args. FragmentConfirm keeps this same Bundle
            // object, and its createFragment later puts request_code into it, so the caller's
            // Bundle gains that key. Passing null args here behaves like the cases that drop them.
            case 2147483643:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new CountryCodeFragment();
                    }

                    @Override
                    public String getTag() {
                        return CountryCodeFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483643;
                    }
                }, args);
                break;
            case 71:
                // Wrapped in DialogFragmentConfirm, so args is ignored here. Each dialog it
                // creates gets its own new Bundle containing only request_code.
                confirm = new DialogFragmentConfirm(new ICreator<BaseDialogFragment>() {
                    @Override
                    public BaseDialogFragment createObject() {
                        return new SliderDialogFragment();
                    }

                    @Override
                    public String getTag() {
                        return SliderDialogFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 71;
                    }
                });
                break;
            case 103:
                confirm = new DialogFragmentConfirm(new ICreator<BaseDialogFragment>() {
                    @Override
                    public BaseDialogFragment createObject() {
                        return new NineDiagramDialogFragment();
                    }

                    @Override
                    public String getTag() {
                        return NineDiagramDialogFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 103;
                    }
                });
                break;
            case 40:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new VoiceFragment();
                    }

                    @Override
                    public String getTag() {
                        return VoiceFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 40;
                    }
                });
                break;
            // Also forwards args, like type 2147483643. With null args, createFragment allocates
            // an empty Bundle instead.
            case 2147483644:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new YodaWebViewFragment();
                    }

                    @Override
                    public String getTag() {
                        return YodaWebViewFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483644;
                    }
                }, args);
                break;
            case 2147483646:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new CustomerServicesFragment();
                    }

                    @Override
                    public String getTag() {
                        return CustomerServicesFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483646;
                    }
                });
                break;
            // args is dropped here, as in every case except 2147483643 and 2147483644.
            case 2147483642:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new InfoErrorFragment();
                    }

                    @Override
                    public String getTag() {
                        return InfoErrorFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483642;
                    }
                }
                );
                break;
            case 2147483647:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment createObject() {
                        return new ConfirmListFragment();
                    }

                    @Override
                    public String getTag() {
                        return ConfirmListFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        // Integer.MAX_VALUE is the same number as the 2147483647 case label, so
                        // getType still equals the requested type.
                        return Integer.MAX_VALUE;
                    }
                }
                );
                break;

        }
        // A non-null result wraps exactly one creator whose getType equals the type that was
        // passed in.
        return confirm;
    }

}
