package com.meituan.android.yoda.fragment.voiceprint;

import android.support.v4.app.Fragment;

/**
 * The voiceprint page's recording step, which VoicePrintSubFragment1 opens once the microphone is
 * granted. The first commit holds no more of it (no layout, recorder or upload), so it shows
 * nothing.
 */
public class VoicePrintSubFragment2 extends Fragment {
}
