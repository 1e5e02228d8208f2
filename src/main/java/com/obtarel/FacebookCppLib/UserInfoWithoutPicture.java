/*
 * Plain user fields passed to getUserPictures to request pictures.
 */
package com.obtarel.FacebookCppLib;

public class UserInfoWithoutPicture
{
	public String userId;
	public String userName;
	public String firstName;
	public String lastName;
}
