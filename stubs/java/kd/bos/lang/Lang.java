/*
 * Plain stand-in for the platform's Lang.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN
}
