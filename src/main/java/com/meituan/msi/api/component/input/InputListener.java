package com.meituan.msi.api.component.input;

/**
 * What an input component is bound to while it is typed into.
 */
public interface InputListener {
}
