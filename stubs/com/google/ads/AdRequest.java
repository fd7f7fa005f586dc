/*
 * スタンドイン: 広告SDKの AdRequest の代わり（空のクラス）。
 */
package com.google.ads;

public class AdRequest {
}
