/*
 * Declares the citizen-platform backend calls as annotated interface methods, which SDK.api()
 * turns into a working object through Http.load. Each path is prefixed with MOUDLE and resolved
 * against the @BaseUrl. Each method hands back an HttpHook, which the caller runs as an
 * Observable, as a Flowable or as an EventBus post. A call either lists individual @Query or
 * @Field values or takes a whole bean through @SerializeParams, and the list calls share a
 * curPage/pageSize/userId/bgcode paging pattern.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import cn.com.braviria.smartcity.sco_citizen_platform.bean.AddressEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.CarEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.Opinion;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.RelativePeopleEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;

import library.http.annotations.BaseUrl;
import library.http.annotations.Cache;
import library.http.annotations.Field;
import library.http.annotations.FormUrlEncoded;
import library.http.annotations.GET;
import library.http.annotations.POST;
import library.http.annotations.Path;
import library.http.annotations.Query;
import library.http.annotations.Timeout;
import library.http.serializable.SerializeParams;

/**
 * The timeouts apply to every method here: 8 * 1000, that is 8000, for write, read and connect
 * alike.
 */
@BaseUrl("http://203.0.113.10/")
@Timeout(write = 8 * 1000, read = 8 * 1000, connect = 8 * 1000)
public interface API {

	static final String MOUDLE = "publicworkstation";
	/**
	 * DCMS_MOBILE is only an alias holding the same value as MOUDLE.
	 */
	static final String DCMS_MOBILE = MOUDLE;

	/**
	 * Login sends the credentials as form fields together with device details (phone model, system
	 * and app version, operating system) plus the login flag and token. Its cache setting is
	 * no-cache/no-store, as is the mobile code request below.
	 */
	@Cache(value = "no-cache/no-store")
	@FormUrlEncoded
	@POST(MOUDLE+"/userManage/pwdLogin.action")
	HttpHook<String> pwdLogin(@Field("loginName") String username, @Field("password") String password, @Field("phonemodel") String phonemodel, @Field("systemversion") String systemversion,
							  @Field("appversion") String appversion, @Field("is_login") String is_login, @Field("token") String token, @Field("operatesystem") String operatesystem);

	@Cache(value = "no-cache/no-store")
	@GET(MOUDLE+"/userManage/regMobileCode.action")
	HttpHook<String> regMobileCode(@Query("phoneNumber") String phonumber);


	@GET(MOUDLE+"/userManage/updateUserInfo.action")
	HttpHook<String> updateUserInfo(@SerializeParams UserInfo userInfo);

	@FormUrlEncoded
	@POST(MOUDLE+"/userManage/userRegister.action")
	HttpHook<String> userRegister(@SerializeParams UserInfo userInfo);

	@FormUrlEncoded
	@POST(MOUDLE+"/userManage/identifyAuthentication.action")
	HttpHook<String> userIdVerify(@SerializeParams UserInfo userInfo);

	@GET(MOUDLE+"/carManage/deleteCar.action")
	HttpHook<String> deleteCar(@Query("id") String userInfo);

	@GET(MOUDLE+"/userManage/forgetPassword.action")
	HttpHook<String> findPwd(@SerializeParams UserInfo userInfo);

	@GET(MOUDLE+"/relativesManage/deleteRelatives.action")
	HttpHook<String> deleteRelatives(@Query("id") String id);

	@FormUrlEncoded
	@POST(MOUDLE+"/carManage/insertCar.action")
	HttpHook<String> insertCar(@SerializeParams CarEntity carEntity);

	@FormUrlEncoded
	@POST(MOUDLE+"/relativesManage/insertRelatives.action")
	HttpHook<String> insertRelatives(@SerializeParams RelativePeopleEntity relativePeopleEntity);

	/**
	 * The relatives, car and address list calls are GETs that send the page number, the page size,
	 * the owning userId and a bgcode, all as query parameters.
	 */
	@GET(MOUDLE+"/relativesManage/getRelativesListByPage.action")
	HttpHook<String> getRelativesListByPage(@Query("curPage") int curPage, @Query("pageSize") int pageSize,
			@Query("userId") String userId, @Query("bgcode") String bgcode);

	@GET(MOUDLE+"/carManage/getCarListByPage.action")
	HttpHook<String> getCarListByPage(@Query("curPage") int curPage, @Query("pageSize") int pageSize,
			@Query("userId") String userId, @Query("bgcode") String bgcode);

	@GET(MOUDLE+"/addrManage/getAddrListByPage.action")
	HttpHook<String> getAddrListByPage(@Query("curPage") int curPage, @Query("pageSize") int pageSize,
									   @Query("userId") String userId, @Query("bgcode") String bgcode);

	@GET(MOUDLE+"/addrManage/deleteAddr.action")
	HttpHook<String> deleteAddr(@Query("id") String id);

	@FormUrlEncoded
	@POST(MOUDLE+"/addrManage/inserAddr.action")
	HttpHook<String> inserAddr(@SerializeParams AddressEntity addressEntity);

	@FormUrlEncoded
	@POST(MOUDLE+"/carManage/updateCarInfoById.action")
	HttpHook<String> updateCarInfoById(@SerializeParams CarEntity carInfoEntity);

	@FormUrlEncoded
	@POST(MOUDLE+"/addrManage/updateAddrById.action")
	HttpHook<String> updateAddrById(@SerializeParams AddressEntity addressEntity);

	@FormUrlEncoded
	@POST(MOUDLE+"/relativesManage/getRelativesInfoById.action")
	HttpHook<String> getRelativesInfoById(@SerializeParams RelativePeopleEntity relativePeopleEntity);

	@FormUrlEncoded
	@POST(MOUDLE+"/opinionManage/insertOpinion.action")
	HttpHook<String> insertOpinion(@SerializeParams Opinion opinion);

	/**
	 * Unlike the other paged lists, messages are fetched by POST with form fields, adding an
	 * ischecked filter plus the login flag and token.
	 */
	@FormUrlEncoded
	@POST(MOUDLE+"/msgManage/getMsgListByPage.action")
	HttpHook<String> getMsgListByPage(@Field("curPage") int curPage, @Field("pageSize") int pageSize,
									  @Field("userId") String userId, @Field("ischecked") int ischecked, @Field("is_login") String is_login,
									  @Field("token") String token);

	/**
	 * Returns an untyped HttpHook, with the {url} segment filled from the argument so that the
	 * given relative path lands under MOUDLE.
	 */
	@GET(MOUDLE+"/{url}")
	HttpHook getAvatar(@Path("url") String url);
}
