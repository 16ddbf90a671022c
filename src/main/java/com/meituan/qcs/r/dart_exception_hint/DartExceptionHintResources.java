package com.meituan.qcs.r.dart_exception_hint;

/**
 * The resources of the Dart exception hint that its views look up by name.
 */
public final class DartExceptionHintResources {

    private DartExceptionHintResources() {
    }

    public static final class layout {
        public static final int layout_dialog_text_content = R.layout.layout_dialog_text_content;

        private layout() {
        }
    }

    public static final class id {
        public static final int dialog_content = R.id.dialog_content;
        public static final int dialog_content_remind = R.id.dialog_content_remind;

        private id() {
        }
    }
}
