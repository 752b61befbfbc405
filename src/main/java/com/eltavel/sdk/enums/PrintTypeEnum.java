/*
 * Ties each numeric print type, 1 through 4, to a label; getEnumLabel finds the constant for a
 * number.
 */
package com.eltavel.sdk.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PrintTypeEnum {
    HOSPITAL(1, "院内取药"),
    PHARMACY(2, "药店自取"),
    DELIVERY(3, "送货上门"),
    REPAIR(4, "补打");

    private final Integer value;
    private final String label;

    public static PrintTypeEnum getEnumLabel(Integer value) {
        for (PrintTypeEnum printType : values()) {
            if (printType.value.equals(value)) {
                return printType;
            }
        }
        // Reached for an unknown number and for null, because Integer.equals(null) is false.
        return null;
    }
}
