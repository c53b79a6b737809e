package com.iflytek.domain.bean;

import java.io.Serializable;

public class Prog implements Serializable {
	public String prog_id;
	public String prog_name;
}
