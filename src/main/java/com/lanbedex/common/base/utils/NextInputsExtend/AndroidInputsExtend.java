/*
 * Adds nothing to NextInputs and behaves exactly like it.
 */
package com.lanbedex.common.base.utils.NextInputsExtend;

import com.github.lanvetix.inputs.NextInputs;

public class AndroidInputsExtend extends NextInputs {
}
