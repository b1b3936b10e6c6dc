package com.hs8090.utils;

/**
 * 仅作为 GridViewImageAdapter 中一个(未使用的)字段的类型
 */
public class ImageLoaderList {
}
