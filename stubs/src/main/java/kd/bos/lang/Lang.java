// Stand-in for the host platform: supported languages.
package kd.bos.lang;

public enum Lang {
    zh_CN,
    en_US
}
