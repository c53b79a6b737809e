/*
 * A serializable type with no fields or methods.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class Prog implements Serializable {
}
