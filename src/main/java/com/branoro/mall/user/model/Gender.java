/*
 * Maps numeric gender codes to constants. fromCode returns Unknown for any code not listed, such
 * as 5.
 */
package com.branoro.mall.user.model;

/**
 * 性别
 */
public enum Gender {

    Unknown(0),
    Female(1),
    Male(2);

    public final int code;

    Gender(int code) {
        this.code = code;
    }

    public static Gender fromCode(int code) {
        for (Gender gender : values()) {
            if (gender.code == code) {
                return gender;
            }
        }
        return Unknown;
    }

}
