package com.hs8090.ssm.entity;

import java.io.Serializable;

//门店
public class StoreEntity implements Serializable{

}
