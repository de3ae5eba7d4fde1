/*
 * Serves as the application object. It keeps string settings in private shared preferences, sets
 * up the shared image loader on first use, restarts the app on request, and wraps the server
 * endpoints used by the screens. Each endpoint method hands an action name and alternating field
 * names and values to ApiClient, through call or, for images, upload. Gson then turns the JSON
 * reply into the stated entity class. getUserState also writes user.stat through setProperty, so
 * that result is kept across restarts. Every endpoint method passes on whatever the request or
 * parsing throws, so callers must catch Exception.
 */
package com.elrivia.yy.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.AgreementEntity;
import com.elrivia.yy.entity.ApplyManageEntity;
import com.elrivia.yy.entity.AppointmentAuditEntity;
import com.elrivia.yy.entity.AreaMedicineInfoList;
import com.elrivia.yy.entity.ArrangeManageEntity;
import com.elrivia.yy.entity.AuthMsgEntity;
import com.elrivia.yy.entity.CaseBookListEntity;
import com.elrivia.yy.entity.CasePrescriptionManageListEntity;
import com.elrivia.yy.entity.ChargeSettingListEntity;
import com.elrivia.yy.entity.CityEntity;
import com.elrivia.yy.entity.ClinicAddressManageEntity;
import com.elrivia.yy.entity.ClinicEntity;
import com.elrivia.yy.entity.DeleteAddressEntity;
import com.elrivia.yy.entity.DiagnoseResultEntity;
import com.elrivia.yy.entity.DiagnoseResultListEntity;
import com.elrivia.yy.entity.DoctorEntity;
import com.elrivia.yy.entity.HistoryCaseEntity;
import com.elrivia.yy.entity.ImagesUploadEntity;
import com.elrivia.yy.entity.IncomeAndExpenseEntity;
import com.elrivia.yy.entity.InviteDoctorEntity;
import com.elrivia.yy.entity.InviteDoctorSelectedEntity;
import com.elrivia.yy.entity.IsBindingEntity;
import com.elrivia.yy.entity.LastInTreatmentDateEntity;
import com.elrivia.yy.entity.MedicineDetailsEntity;
import com.elrivia.yy.entity.MedicineListEntity;
import com.elrivia.yy.entity.MessageDetailEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.MsgList;
import com.elrivia.yy.entity.MyNameCardEntity;
import com.elrivia.yy.entity.MyPrescriptionLibrary;
import com.elrivia.yy.entity.MyWalletEntity;
import com.elrivia.yy.entity.OrderEntityList;
import com.elrivia.yy.entity.PatientDataEntity;
import com.elrivia.yy.entity.PatientInfoEntity;
import com.elrivia.yy.entity.PatientManageEntity;
import com.elrivia.yy.entity.PersonalEntity;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.entity.PrescriptionEntity;
import com.elrivia.yy.entity.PrescriptionListEntity;
import com.elrivia.yy.entity.PrescriptionListsEntity;
import com.elrivia.yy.entity.RankEntity;
import com.elrivia.yy.entity.RecipeUploadingEntity;
import com.elrivia.yy.entity.ScheduleManageEntity;
import com.elrivia.yy.entity.TodayDiagnoseEntity;
import com.elrivia.yy.entity.TotalPriceEntity;
import com.elrivia.yy.entity.UpdatePasswordEntity;
import com.elrivia.yy.entity.UserEntity;
import com.elrivia.yy.entity.UserStateEntity;
import com.elrivia.yy.http.ApiClient;
import com.elrivia.yy.ui.XmppConnectionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jivesoftware.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用程序类：保存配置属性、图片加载器、聊天连接，并提供服务器接口
 */
public class AppContext extends Application {
	/** 拍照、录音等文件的保存目录 */
	public static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yy/";
	/** 登录成功后由 MsfService 设置 */
	public static XMPPConnection xmppConnection;

	/**
	 * Name of the preferences file shared by getProperty and setProperty. Changing it would orphan
	 * every value saved under the old name.
	 */
	private static final String CONFIG = "app_config";
	/**
	 * One Gson instance parses every reply. No custom adapters are registered, so entity fields
	 * map to JSON keys by field name.
	 */
	private final Gson gson = new Gson();
	/**
	 * Every endpoint goes through this one client, which is given this application as its context.
	 */
	private final ApiClient api = new ApiClient();
	/**
	 * Stays null until getImageLoader first runs.
	 */
	private ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Hands the running application to the chat connection manager as soon as the process
		// starts, before any activity is created.
		XmppConnectionManager.setAppContext(this);
	}

	/** 属性保存在私有配置中，应用重启后仍在；没有时返回 null */
	public String getProperty(String key) {
		// Each call opens the preferences by name; the platform caches the opened instance. For
		// example, after getUserState gets state 2, reading user.stat here returns 0011.
		return getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		// Each set opens a fresh editor, so two setProperty calls write the file twice.
		SharedPreferences.Editor editor = getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit();
		// commit writes to disk synchronously, and its boolean result is not checked. Putting a
		// null value removes the key, so getProperty then returns null.
		editor.putString(key, value).commit();
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// ImageLoader is a process-wide singleton, so another part of the app may already have
			// initialized it. init runs only when it has not.
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				// A photo slot with no photo yet keeps showing the plain placeholder.
				imageLoader.init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(
						new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ph_photo).build()).build());
			}
		}
		return imageLoader;
	}

	/** 关闭所有界面，从启动页重新开始 */
	public void reboot() {
		// Activities are finished first so the new launch does not sit on top of old screens.
		AppManager.getAppManager().finishAllActivity();
		// getLaunchIntentForPackage gives the intent for the launcher activity declared for this
		// package.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// NEW_TASK is required because an Application context has no task of its own to start
		// into. CLEAR_TASK drops whatever task remains, so the launch screen becomes the only
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private <T> T call(Class<T> cls, String method, String... nameValues) throws Exception {
		// Names and values are passed on in the order given, and every caller lists them as name,
		// value, name, value. Gson returns null for an empty reply, so callers should check the
		// result before reading its fields.
		return gson.fromJson(api.post(this, method, nameValues), cls);
	}

	private <T> T upload(Class<T> cls, String method, List<Bitmap> images, String... nameValues) throws Exception {
		// Works like call but sends the bitmaps along with the fields. updateHead passes no fields
		// at all, so only its image is sent.
		return gson.fromJson(api.upload(this, method, images, nameValues), cls);
	}

	/** 发送短信验证码，type：1 登录/注册，2 找回密码，3 更换手机 */
	public MessagesEntity sendSms(Context context, String tel, String type) throws Exception {
		// Returns the generic result entity. Other calls use the code field to report success, as
		// getUserState does with 0000.
		return call(MessagesEntity.class, "sendSms", "tel", tel, "type", type);
	}

	/** 医生状态；同时记下 user.stat（0000 已通过，0011 审核中，0003 未认证） */
	public UserStateEntity getUserState(Context context, String tel, String type) throws Exception {
		UserStateEntity entity = call(UserStateEntity.class, "getUserState", "tel", tel, "type", type);
		// Only a reply with code 0000 changes the stored status. Any other code, or a null reply,
		// leaves user.stat as it was.
		if (entity != null && "0000".equals(entity.getCode())) {
			String state = entity.getState();
			// Worked mapping: state 2 stores 0011, state 3 stores 0003, and any other value,
			// including null, stores 0000. equals is called on the literals, so a null state
			// cannot throw.
			setProperty("user.stat", "2".equals(state) ? "0011" : "3".equals(state) ? "0003" : "0000");
		}
		return entity;
	}

	/** 账号密码登录 */
	public UserEntity login(Context context, String tel, String password) throws Exception {
		// The parsed UserEntity is returned as is. Nothing is stored here, so keeping the login
		// result is up to the caller.
		return call(UserEntity.class, "login", "tel", tel, "password", password);
	}

	/** 药典中的全部药材 */
	public MedicineListEntity getMedicineInfo() throws Exception {
		// Takes no context and no fields; the action name alone selects the reply.
		return call(MedicineListEntity.class, "getMedicineInfo");
	}

	/** 找回密码的短信验证码 */
	public MessagesEntity smsSending(Context context, String tel, String type) throws Exception {
		// Same parameters as sendSms, but a different action name, so the two go to separate
		// server actions.
		return call(MessagesEntity.class, "smsSending", "tel", tel, "type", type);
	}

	/** 注册：手机号、邀请码、用户类型、短信验证码 */
	public MessagesEntity registeredTwo(Context context, String tel, String platformCode, String type, String code)
			throws Exception {
		return call(MessagesEntity.class, "registeredTwo", "tel", tel, "platformCode", platformCode, "type", type,
				"code", code);
	}

	/** 邀请码对应的协议：state 2 医生邀请，1 地推邀请 */
	public AgreementEntity showArguement(Context context, String invitationNO) throws Exception {
		return call(AgreementEntity.class, "showArguement", "invitationNO", invitationNO);
	}

	/** 用短信验证码设置新密码 */
	public MessagesEntity retrievePass(Context context, String tel, String code, String pass) throws Exception {
		return call(MessagesEntity.class, "retrievePass", "tel", tel, "code", code, "pass", pass);
	}

	/** 修改密码 */
	public UpdatePasswordEntity updatePwd(Context context, String oldPwd, String newPwd, String type) throws Exception {
		return call(UpdatePasswordEntity.class, "updatePwd", "oldPwd", oldPwd, "newPwd", newPwd, "type", type);
	}

	/** 更换绑定手机 */
	public MessagesEntity updateBindingTel(Context context, String pass, String tel, String code, String type)
			throws Exception {
		return call(MessagesEntity.class, "updateBindingTel", "pass", pass, "tel", tel, "code", code, "type", type);
	}

	/** 地区树 */
	public CityEntity getCityList(Context context, String date) throws Exception {
		return call(CityEntity.class, "getCityList", "date", date);
	}

	/** 注册时上传头像，返回 newHeadUrl */
	public ImagesUploadEntity updateHead1(Context context, String tel, List<Bitmap> images) throws Exception {
		// Sends tel along with the image, while updateHead sends the image alone.
		return upload(ImagesUploadEntity.class, "updateHead1", images, "tel", tel);
	}

	/** 上传图片，返回 url */
	public ImagesUploadEntity uploadImage(Context context, String type, List<Bitmap> images) throws Exception {
		return upload(ImagesUploadEntity.class, "uploadImage", images, "type", type);
	}

	/** 上传证件照片，返回 newHeadUrl */
	public ImagesUploadEntity updatePortrait(Context context, List<Bitmap> images, String type) throws Exception {
		// Takes the image list before type, the reverse of uploadImage. Both send type as their
		// only field.
		return upload(ImagesUploadEntity.class, "updatePortrait", images, "type", type);
	}

	/** 提交认证信息：state 1 已通过，2 审核中 */
	public AuthMsgEntity applyIdeficate(Context context, String tel, String name, String title, String workAt,
			String authImgList, String headImgUrl, String goodAt, String areaCode, String address) throws Exception {
		// authImgList goes as one string, so whatever joining the caller used reaches the server
		// unchanged.
		return call(AuthMsgEntity.class, "applyIdeficate", "tel", tel, "name", name, "title", title, "workAt", workAt,
				"authImgList", authImgList, "headImgUrl", headImgUrl, "goodAt", goodAt, "areaCode", areaCode,
				"address", address);
	}

	/** 职称认证 */
	public MessagesEntity certification(Context context, String name, String title, String workAt, String paperImgUrl,
			String papersNumber, String headImgUrl) throws Exception {
		return call(MessagesEntity.class, "certification", "name", name, "title", title, "workAt", workAt,
				"paperImgUrl", paperImgUrl, "papersNumber", papersNumber, "headImgUrl", headImgUrl);
	}

	/** 我的患者，每页 10 条 */
	public PatientManageEntity getPatientList(Context context, String page) throws Exception {
		// page is sent as text, so callers convert the page number before calling.
		return call(PatientManageEntity.class, "getPatientList", "page", page);
	}

	/** 添加（patientId 为空）或修改患者；labelStr 为逗号分隔的标签 */
	public MessagesEntity updateOrAddPatient(Context context, String patientId, String patientName, String tel,
			String familyId, String labelStr) throws Exception {
		return call(MessagesEntity.class, "updateOrAddPatient", "patientId", patientId, "patientName", patientName,
				"tel", tel, "familyId", familyId, "labelStr", labelStr);
	}

	/** 删除患者 */
	public MessagesEntity deletePatient(Context context, String patientId) throws Exception {
		return call(MessagesEntity.class, "deletePatient", "patientId", patientId);
	}

	/** 已处理的预约申请，每页 10 条 */
	public ApplyManageEntity alreadyApplyForAffirm(Context context, String page) throws Exception {
		// Covers handled requests only; the pending ones come from applyFor.
		return call(ApplyManageEntity.class, "alreadyApplyForAffirm", "page", page);
	}

	/** 患者上传的处方，每页 10 条 */
	public PrescriptionListEntity getPrescriptionList(Context context, String patientId, String page) throws Exception {
		return call(PrescriptionListEntity.class, "getPrescriptionList", "patientId", patientId, "page", page);
	}

	/** 保存上传的处方；isFrist 为 1 表示该患者第一次上传 */
	public RecipeUploadingEntity savePrescription(Context context, String patientName, String patientId,
			String appointmentId, String seeDoctorDate, String visitDateTime, String prescriptionMark,
			String prescriptionUrl) throws Exception {
		return call(RecipeUploadingEntity.class, "savePrescription", "patientName", patientName, "patientId",
				patientId, "appointmentId", appointmentId, "seeDoctorDate", seeDoctorDate, "visitDateTime",
				visitDateTime, "prescriptionMark", prescriptionMark, "prescriptionUrl", prescriptionUrl);
	}

	/** 删除上传的处方 */
	public MessagesEntity deletePrescription(Context context, String prescriptionId) throws Exception {
		// Like the other delete actions here except deletePresItem, this returns the generic
		// MessagesEntity.
		return call(MessagesEntity.class, "deletePrescription", "prescriptionId", prescriptionId);
	}

	/** 患者的基本资料和病史 */
	/** 患者个人信息（会话列表显示名字、头像、年龄、性别） */
	public PatientInfoEntity getPatientPersionInfo(Context context, String userId) throws Exception {
		return call(PatientInfoEntity.class, "getPatientPersionInfo", "userId", userId);
	}

	/** 患者的就诊记录（病情记录、用药图片、诊断结果），分页 */
	public HistoryCaseEntity getPatientCaseInfo(Context context, String userId, String page) throws Exception {
		return call(HistoryCaseEntity.class, "getPatientCaseInfo", "userId", userId, "page", page);
	}

	/** 保存一条就诊记录：type 1 病情记录，2 用药图片，3 诊断结果（用药建议） */
	public PrescriptionEntity savePrescriptiondata(Context context, String resultDesc, String userId,
			String preDetailId, String prePrice, String type, String imageUrlList) throws Exception {
		// All six fields are sent for every type. Nothing here drops the fields a given type does
		// not use.
		return call(PrescriptionEntity.class, "savePrescriptiondata", "resultDesc", resultDesc, "userId", userId,
				"preDetailId", preDetailId, "prePrice", prePrice, "type", type, "imageUrlList", imageUrlList);
	}

	/** 处方管理的患者，每页 10 条 */
	public CasePrescriptionManageListEntity getRecipeList(Context context, String page) throws Exception {
		return call(CasePrescriptionManageListEntity.class, "getRecipeList", "page", page);
	}

	/** 患者的病历本，每页 10 条 */
	public CaseBookListEntity recordDetails(Context context, String userId, String page) throws Exception {
		return call(CaseBookListEntity.class, "recordDetails", "userId", userId, "page", page);
	}

	/** 新建一条病历，返回 medicalId */
	public DiagnoseResultListEntity saveHistory(Context context, String userId, String type, String desc,
			String imgs) throws Exception {
		// The reply is parsed as a single DiagnoseResultListEntity, the same type that
		// SelectDiagnosisRecordAdapter shows in each row.
		return call(DiagnoseResultListEntity.class, "saveHistory", "userId", userId, "type", type, "desc", desc,
				"imgs", imgs);
	}

	/** 给病历开处方 */
	public MessagesEntity addRecipe(Context context, String userId, String imgUrls, String desc, String medicalId,
			String isRevicePayOnline) throws Exception {
		// medicalId ties the prescription to a record, such as the one saveHistory returns.
		return call(MessagesEntity.class, "addRecipe", "userId", userId, "imgUrls", imgUrls, "desc", desc,
				"medicalId", medicalId, "isRevicePayOnline", isRevicePayOnline);
	}

	/** 患者的诊断记录 */
	public DiagnoseResultEntity getDiagnosisList(Context context, String page, String userId) throws Exception {
		// Arguments come page first, then userId, the reverse of getPatientCaseInfo.
		return call(DiagnoseResultEntity.class, "getDiagnosisList", "page", page, "userId", userId);
	}

	/** 上传一段语音（文件内容 Base64），返回 url */
	public ImagesUploadEntity uploadVoice(Context context, java.io.File voice) throws Exception {
		// The whole file is read into memory before encoding, so a long recording is held twice:
		// once as raw bytes and once as Base64 text about a third larger. A missing or unreadable
		// file throws IOException out of this method.
		byte[] bytes = java.nio.file.Files.readAllBytes(voice.toPath());
		// NO_WRAP keeps the encoded text on one line, with no line breaks inside the field value.
		return call(ImagesUploadEntity.class, "uploadVoice", "voice", android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP));
	}

	/** 患者概要（姓名[,标签]、病历更新时间、头像、年龄、性别），ids 为逗号分隔的患者id；返回列表，不为 null */
	public List<PatientDataEntity> getHandImgUrls(Context context, String ids) throws Exception {
		// Parsed through a TypeToken because the reply is a bare JSON array, not an object with
		// fields.
		List<PatientDataEntity> list = gson.fromJson(api.post(this, "getHandImgUrls", "ids", ids),
				new TypeToken<List<PatientDataEntity>>() {
				}.getType());
		// An empty reply makes Gson return null. Putting a new empty list in its place lets
		// callers loop without a null check.
		return list == null ? new ArrayList<PatientDataEntity>() : list;
	}

	/** 患者资料（医生所见：添加日期、姓名[,标签]） */
	public PatientDataEntity patientInfo(Context context, String id) throws Exception {
		return call(PatientDataEntity.class, "patientInfo", "id", id);
	}

	/** 给患者加标签 */
	public MessagesEntity patientLabel(Context context, String id, String tag) throws Exception {
		return call(MessagesEntity.class, "patientLabel", "id", id, "tag", tag);
	}

	/** 提交一条用药建议（"[{...}]"）；不合规则时返回 validataRuleList，isSure 为 "1" 时照常保存 */
	public PrescriptionListsEntity writePrescription(Context context, String preDetailList) throws Exception {
		return call(PrescriptionListsEntity.class, "writePrescription", "preDetailList", preDetailList);
	}

	/** 地区（前 8 位编码）可用的颗粒药材 */
	public AreaMedicineInfoList getDrugListForAreaCode(Context context, String areaCode) throws Exception {
		// Nothing here shortens areaCode, so the caller must pass the already shortened code.
		return call(AreaMedicineInfoList.class, "getDrugListForAreaCode", "areaCode", areaCode);
	}

	/** 我的用药模板，按页 */
	public MyPrescriptionLibrary getMyPrescriptionList(Context context, String page) throws Exception {
		return call(MyPrescriptionLibrary.class, "getMyPrescriptionList", "page", page);
	}

	/** 删除用药模板 */
	public MyPrescriptionLibrary deletePresItem(Context context, String preDetailId) throws Exception {
		// A delete returns the same MyPrescriptionLibrary type as the list call, so its reply has
		// the list's fields.
		return call(MyPrescriptionLibrary.class, "deletePresItem", "preDetailId", preDetailId);
	}

	/** 新增或修改用药模板（detailId 为空即新增） */
	public PrescriptionDetailEntity addPrescription(Context context, String preDetail) throws Exception {
		return call(PrescriptionDetailEntity.class, "addPrescription", "preDetail", preDetail);
	}

	/** 药材详情 */
	public MedicineDetailsEntity getMedicineDetails(Context context, String detailId) throws Exception {
		return call(MedicineDetailsEntity.class, "getMedicineDetails", "detailId", detailId);
	}

	/** 处方订单，按页；payState 1 已支付，2 未支付，3 全部 */
	public OrderEntityList getOrderList(Context context, String page, String payState) throws Exception {
		return call(OrderEntityList.class, "getOrderList", "page", page, "payState", payState);
	}

	/** 一周出诊安排：周一至周日，每天上午、下午 */
	public ScheduleManageEntity getScheduleSet(Context context) throws Exception {
		// This takes no page, while getDoctorList below takes one, though both describe a week of
		// morning and afternoon slots.
		return call(ScheduleManageEntity.class, "getScheduleSet");
	}

	/** 把出诊地址设到某个时段 */
	public MessagesEntity saveScheduleSet(Context context, String addressId, String doctorScheId) throws Exception {
		// doctorScheId names one slot; setRest takes the same kind of id.
		return call(MessagesEntity.class, "saveScheduleSet", "addressId", addressId, "doctorScheId", doctorScheId);
	}

	/** 某个时段设为休息 */
	public MessagesEntity setRest(Context context, String doctorScheId) throws Exception {
		return call(MessagesEntity.class, "setRest", "doctorScheId", doctorScheId);
	}

	/** 出诊地址列表，每页 10 条 */
	public ClinicAddressManageEntity getVisitsAddressList(Context context, String page) throws Exception {
		return call(ClinicAddressManageEntity.class, "getVisitsAddressList", "page", page);
	}

	/** 新增出诊地址 */
	public MessagesEntity saveVisitsAddress(Context context, String addressId, String detailAddress, String clinicName,
			String areaCode) throws Exception {
		return call(MessagesEntity.class, "saveVisitsAddress", "addressId", addressId, "detailAddress", detailAddress,
				"clinicName", clinicName, "areaCode", areaCode);
	}

	/** 某地区的诊所 */
	public ClinicEntity getClinicListByAreaCode(Context context, String areaCode) throws Exception {
		return call(ClinicEntity.class, "getClinicListByAreaCode", "areaCode", areaCode);
	}

	/** 地址是否已用于排诊：isExist 1 是，0 否 */
	public DeleteAddressEntity judgeDeleteSite(Context context, String addressId) throws Exception {
		// Neither this nor deleteSite calls the other, so any check before deleting is the
		// caller's job.
		return call(DeleteAddressEntity.class, "judgeDeleteSite", "addressId", addressId);
	}

	/** 删除出诊地址 */
	public MessagesEntity deleteSite(Context context, String addressId) throws Exception {
		return call(MessagesEntity.class, "deleteSite", "addressId", addressId);
	}

	/** 出诊地址（选择诊所用） */
	public ClinicAddressManageEntity getSiteList(Context context, String page) throws Exception {
		// Same reply type as getVisitsAddressList, but a different action name.
		return call(ClinicAddressManageEntity.class, "getSiteList", "page", page);
	}

	/** 出诊安排：周一至周日，每天上午、下午 */
	public ArrangeManageEntity getDoctorList(Context context, String page) throws Exception {
		return call(ArrangeManageEntity.class, "getDoctorList", "page", page);
	}

	/** 保存某个出诊安排的诊所和就诊人数 */
	public MessagesEntity addDoctor(Context context, String arrangeId, String addressId, String peopleNum)
			throws Exception {
		// peopleNum is sent as text, and no range check happens here.
		return call(MessagesEntity.class, "addDoctor", "arrangeId", arrangeId, "addressId", addressId, "peopleNum",
				peopleNum);
	}

	/** 停诊：type 1 停诊，0 恢复 */
	public MessagesEntity stopDoctor(Context context, String arrangeId, String type) throws Exception {
		return call(MessagesEntity.class, "stopDoctor", "arrangeId", arrangeId, "type", type);
	}

	/** 某天已确认的预约，分上午、下午 */
	public TodayDiagnoseEntity todayAffirmDoctor(Context context, String date) throws Exception {
		return call(TodayDiagnoseEntity.class, "todayAffirmDoctor", "date", date);
	}

	/** 确认就诊 */
	public MessagesEntity affirmDoctor(Context context, String appointmentId) throws Exception {
		return call(MessagesEntity.class, "affirmDoctor", "appointmentId", appointmentId);
	}

	/** 忽略（不上传处方） */
	public MessagesEntity neglect(Context context, String appointmentId) throws Exception {
		// affirmDoctor and neglect both take only an appointmentId; the action name is the only
		// difference between them.
		return call(MessagesEntity.class, "neglect", "appointmentId", appointmentId);
	}

	/** 七天的预约数和待审核的预约申请 */
	public AppointmentAuditEntity applyFor(Context context, String date) throws Exception {
		return call(AppointmentAuditEntity.class, "applyFor", "date", date);
	}

	/** 审核预约：state 1 同意，2 拒绝 */
	public MessagesEntity applyForAffirm(Context context, String appointmentId, String state) throws Exception {
		return call(MessagesEntity.class, "applyForAffirm", "appointmentId", appointmentId, "state", state);
	}

	/** 收费设置列表 */
	public ChargeSettingListEntity getRecipeChargeList(Context context) throws Exception {
		return call(ChargeSettingListEntity.class, "getRecipeChargeList");
	}

	/** 保存收费：id 为空时新增 */
	public MessagesEntity saveRecipe(Context context, String type, String price, String id) throws Exception {
		return call(MessagesEntity.class, "saveRecipe", "type", type, "price", price, "id", id);
	}

	/** 钱包：总收入和可提现金额 */
	public MyWalletEntity walletInfo(Context context, String userType) throws Exception {
		return call(MyWalletEntity.class, "walletInfo", "userType", userType);
	}

	/** 是否已绑定身份证：state 1 是，0 否 */
	public IsBindingEntity isBindingIdCardNO(Context context) throws Exception {
		return call(IsBindingEntity.class, "isBindingIdCardNO");
	}

	/** 绑定身份证号 */
	public MessagesEntity BindingSid(Context context, String sid) throws Exception {
		return call(MessagesEntity.class, "BindingSid", "sid", sid);
	}

	/** 提现到支付宝 */
	public MessagesEntity withdrawal(Context context, String aliPayAccount, String aliPayName, String price,
			String aliPaySid) throws Exception {
		// The four account and amount fields go in one request. price is text, so its format is
		// the caller's choice.
		return call(MessagesEntity.class, "withdrawal", "aliPayAccount", aliPayAccount, "aliPayName", aliPayName,
				"price", price, "aliPaySid", aliPaySid);
	}

	/** 某月收支明细，分页 */
	public IncomeAndExpenseEntity getPaymentDetailsList(Context context, String page, String month) throws Exception {
		return call(IncomeAndExpenseEntity.class, "getPaymentDetailsList", "page", page, "month", month);
	}

	/** 某月总收入 */
	public TotalPriceEntity getTotalPrice(Context context, String month) throws Exception {
		// month goes unchanged to both this and getPaymentDetailsList, so both need the same
		// format to describe the same month.
		return call(TotalPriceEntity.class, "getTotalPrice", "month", month);
	}

	/** 医生资料 */
	public DoctorEntity doctorInfo(Context context) throws Exception {
		// Takes no fields; saveDoctorInfo writes back the same profile with nine fields.
		return call(DoctorEntity.class, "doctorInfo");
	}

	/** 保存医生资料 */
	public MessagesEntity saveDoctorInfo(Context context, String sex, String name, String hospitalName, String title,
			String goodAt, String authImgList, String paperNo, String areaCode, String address) throws Exception {
		return call(MessagesEntity.class, "saveDoctorInfo", "sex", sex, "name", name, "hospitalName", hospitalName,
				"title", title, "goodAt", goodAt, "authImgList", authImgList, "paperNo", paperNo, "areaCode", areaCode,
				"address", address);
	}

	/** 更换头像，返回 newHeadUrl */
	public ImagesUploadEntity updateHead(Context context, List<Bitmap> images) throws Exception {
		return upload(ImagesUploadEntity.class, "updateHead", images);
	}

	/** 医生等级与积分 */
	public RankEntity getRankMess(Context context) throws Exception {
		return call(RankEntity.class, "getRankMess");
	}

	/** 我的名片：姓名与二维码图片 */
	public MyNameCardEntity getBusinessCard(Context context) throws Exception {
		// Like getRankMess and getPersonal, this sends only the action name.
		return call(MyNameCardEntity.class, "getBusinessCard");
	}

	/** 个人中心概要 */
	public PersonalEntity getPersonal(Context context) throws Exception {
		return call(PersonalEntity.class, "getPersonal");
	}

	/** 消息提醒列表：系统消息与留言 */
	public MsgList remindMesList(Context context) throws Exception {
		return call(MsgList.class, "remindMesList");
	}

	/** 留言详情（留言及回复） */
	public MessageDetailEntity getMesDetailById(Context context, String id) throws Exception {
		return call(MessageDetailEntity.class, "getMesDetailById", "id", id);
	}

	/** 消息标为已读 */
	public MessagesEntity updateMes(Context context, String id) throws Exception {
		return call(MessagesEntity.class, "updateMes", "id", id);
	}

	/** 删除消息 */
	public MessagesEntity deleteMes(Context context, String id) throws Exception {
		return call(MessagesEntity.class, "deleteMes", "id", id);
	}

	/** 回复留言 */
	public MessagesEntity replyMes(Context context, String id, String fromId, String toId, String content)
			throws Exception {
		// fromId and toId both come from the caller; nothing here fills in the current doctor.
		return call(MessagesEntity.class, "replyMes", "id", id, "fromId", fromId, "toId", toId, "content", content);
	}

	/** 为手机号生成邀请码 */
	public InviteDoctorEntity getInvitationCode(Context context, String tel) throws Exception {
		return call(InviteDoctorEntity.class, "getInvitationCode", "tel", tel);
	}

	/** 某日的邀请记录；调用者可能是 new AppContext()，所以经由 context 所在的应用发送 */
	public InviteDoctorSelectedEntity getSelectResultdata(Context context, String date) throws Exception {
		// The cast needs the context's application to be an AppContext, which holds when this
		// class is the app's application class.
		AppContext app = (AppContext) context.getApplicationContext();
		// Only this instance's api and gson are used; the request context is the real application.
		return gson.fromJson(api.post(app, "getSelectResultdata", "date", date), InviteDoctorSelectedEntity.class);
	}

	/** 患者最近一次就诊日期 */
	public LastInTreatmentDateEntity getLastDate(Context context, String id) throws Exception {
		// Uses the field name id, not userId, for the patient.
		return call(LastInTreatmentDateEntity.class, "getLastDate", "id", id);
	}
}
