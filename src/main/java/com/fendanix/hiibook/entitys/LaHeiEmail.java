/*
 * Pairs a laheiEmail address with an accountEmail and stores each pair as a row of the explicitly
 * named xUtils table. The id is a boxed Long, so it is null rather than 0 until setId is called.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="com_fendanix_hiibook_netclient_bodys_LaHeiEmail")
public class LaHeiEmail implements Serializable {

	 @Id
	   private Long id ;
	    private String laheiEmail;
	    private String accountEmail;

	    public String getLaheiEmail() {
	        return laheiEmail;
	    }

	    public void setLaheiEmail(String laheiEmail) {
	        this.laheiEmail = laheiEmail;
	    }

	    public String getAccountEmail() {
	        return accountEmail;
	    }

	    public void setAccountEmail(String accountEmail) {
	        this.accountEmail = accountEmail;
	    }

	    public Long getId() {
	        return id;
	    }

	    public void setId(Long id) {
	        this.id = id;
	    }
	
	
	
	
}
