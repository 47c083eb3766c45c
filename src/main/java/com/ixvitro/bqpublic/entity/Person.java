/*
 * User account record with id, name, account and password; clonePerson copies another Person's
 * values into this object.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

public class Person implements Serializable {
	
	/*用户头像宽高 */
	public static final int HEAD_PIC_WIDTH = 60;
	private static final long serialVersionUID = 1L;
	
	public long personId;
	/*微信ID（根据此值可以找到头像） */
	public String name;
	/*账号 */
	public String account;
	/*密码 */
	public String password;
	
	public Person() {
		super();
	}
	
	public Person(String name, String account) {
		super();
		this.name = name;
		this.account = account;
	}
	
	/**克隆*/
	public void clonePerson(Person person){
		// All four fields are overwritten, password included, and the source object is left
		// untouched.
		this.personId = person.personId;
		this.name = person.name;
		this.account = person.account;
		this.password = person.password;
	}
	
	
	public Person(String name, String account, String password) {
		super();
		this.name = name;
		this.account = account;
		this.password = password;
	}

	@Override
	public int hashCode() {
		// The hash comes from personId alone, so Persons with equal ids hash alike.
		return new Long(this.personId).hashCode();
	}
}
