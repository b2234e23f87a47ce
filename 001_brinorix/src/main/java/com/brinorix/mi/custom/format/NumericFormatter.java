package com.brinorix.mi.custom.format;

import com.brinorix.mi.interfaces.CustomFormatter;

/**
 * The formatter of numbers, and the default formatter of numeric fields. Its parameters include
 * DECIMALPLACES, the number of decimal places shown.
 */
public class NumericFormatter extends CustomFormatter
{
}
