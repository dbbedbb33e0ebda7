/*
 * A serializable class with no state besides its serialization version id.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;

/**
 * 摇一摇的通用结果
 */
public class CommonRockResultVO implements Serializable {
	private static final long serialVersionUID = -3874760485845725010L;
}
