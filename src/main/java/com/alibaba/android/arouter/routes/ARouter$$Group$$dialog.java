/*
 * Registers the dialog group's 35 routes into the caller's map, each as RouteType.FRAGMENT,
 * including classes whose names end in Dialog rather than DialogFragment. Each RouteMeta carries
 * the class, the key lowercased, the group string "dialog", a null parameter map, -1 and
 * Integer.MIN_VALUE. Entries are written in ascending key order, and a put onto an existing key
 * replaces the earlier RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.dialog.AchievementDialogFragment;
import com.baijiahulian.maodou.dialog.AddClassTeacherDialogFragment;
import com.baijiahulian.maodou.dialog.AppUpgradeDialogFragment;
import com.baijiahulian.maodou.dialog.BadgeDialogFragment;
import com.baijiahulian.maodou.dialog.CheckPushDialog;
import com.baijiahulian.maodou.dialog.CommonQRDialog;
import com.baijiahulian.maodou.dialog.CommonStyleDialogFragment;
import com.baijiahulian.maodou.dialog.CouponDialogFragment;
import com.baijiahulian.maodou.dialog.CourseCustomDialogFragment;
import com.baijiahulian.maodou.dialog.CustomerServiceDialogFragment;
import com.baijiahulian.maodou.dialog.DeleteAccountDialog;
import com.baijiahulian.maodou.dialog.GetCourseTestDialogFragment;
import com.baijiahulian.maodou.dialog.HelpDialogFragment;
import com.baijiahulian.maodou.dialog.ImgDialogFragment;
import com.baijiahulian.maodou.dialog.InviteCourseDialog;
import com.baijiahulian.maodou.dialog.LevelChangeDialogFragment;
import com.baijiahulian.maodou.dialog.PayCancelDialogFragment;
import com.baijiahulian.maodou.dialog.PayDialogFragment;
import com.baijiahulian.maodou.dialog.PayStayDetailDialogFragment;
import com.baijiahulian.maodou.dialog.PermissionDialogFragment;
import com.baijiahulian.maodou.dialog.PhoneNumberDialogFragment;
import com.baijiahulian.maodou.dialog.PhoneNumberHasBindDialogFragment;
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment;
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment;
import com.baijiahulian.maodou.dialog.RouteDialogFragment;
import com.baijiahulian.maodou.dialog.SetRecordTimeDialog;
import com.baijiahulian.maodou.dialog.StayAfterClassDialogFragment;
import com.baijiahulian.maodou.dialog.ThinkTankDialogFragment;
import com.baijiahulian.maodou.dialog.TransferIntroductionDialogFragment;
import com.baijiahulian.maodou.dialog.UnlockCourseDialogFragment;
import com.baijiahulian.maodou.dialog.UnlockCourseTestDialogFragment;
import com.baijiahulian.maodou.dialog.VerificationDialogFragment;
import com.baijiahulian.maodou.dialog.VerificationPoemDialogFragment;
import com.baijiahulian.maodou.dialog.WeChatNoticeDialogFragment;
import com.baijiahulian.maodou.dialog.WeiXinScanDialogFragment;

import java.util.Map;

/**
 * Every key in this class starts with /dialog/, and every entry passes "dialog" as the group
 * string, matching the class-name suffix.
 */
public class ARouter$$Group$$dialog implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key drops the Fragment suffix of the class, so callers use "/dialog/AchievementDialog".
    // Its lowercased form, "/dialog/achievementdialog", is the third argument.
    atlas.put("/dialog/AchievementDialog", RouteMeta.build(RouteType.FRAGMENT, AchievementDialogFragment.class, "/dialog/achievementdialog", "dialog", null, -1, -2147483648));
    // From here on, most keys repeat the simple class name exactly, so the key and the third
    // argument differ only in case.
    atlas.put("/dialog/AddClassTeacherDialogFragment", RouteMeta.build(RouteType.FRAGMENT, AddClassTeacherDialogFragment.class, "/dialog/addclassteacherdialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/AppUpgradeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, AppUpgradeDialogFragment.class, "/dialog/appupgradedialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/BadgeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, BadgeDialogFragment.class, "/dialog/badgedialogfragment", "dialog", null, -1, -2147483648));
    // CheckPushDialog is named without Fragment, yet it is registered as FRAGMENT, because the
    // route type comes from this argument and not from the class.
    atlas.put("/dialog/CheckPushDialog", RouteMeta.build(RouteType.FRAGMENT, CheckPushDialog.class, "/dialog/checkpushdialog", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/CommonQRDialog", RouteMeta.build(RouteType.FRAGMENT, CommonQRDialog.class, "/dialog/commonqrdialog", "dialog", null, -1, -2147483648));
    // Each key must be unique within the map. Reusing "/dialog/CommonStyleDialogFragment" on
    // another line would silently replace this class.
    atlas.put("/dialog/CommonStyleDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CommonStyleDialogFragment.class, "/dialog/commonstyledialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/CouponDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CouponDialogFragment.class, "/dialog/coupondialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/CourseCustomDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CourseCustomDialogFragment.class, "/dialog/coursecustomdialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/CustomerServiceDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CustomerServiceDialogFragment.class, "/dialog/customerservicedialogfragment", "dialog", null, -1, -2147483648));
    // DeleteAccountDialog, also named without Fragment, gets the same FRAGMENT type and the same
    // fixed trailing arguments as its neighbours.
    atlas.put("/dialog/DeleteAccountDialog", RouteMeta.build(RouteType.FRAGMENT, DeleteAccountDialog.class, "/dialog/deleteaccountdialog", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/GetCourseTestDialogFragment", RouteMeta.build(RouteType.FRAGMENT, GetCourseTestDialogFragment.class, "/dialog/getcoursetestdialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/HelpDialogFragment", RouteMeta.build(RouteType.FRAGMENT, HelpDialogFragment.class, "/dialog/helpdialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/ImgDialogFragment", RouteMeta.build(RouteType.FRAGMENT, ImgDialogFragment.class, "/dialog/imgdialogfragment", "dialog", null, -1, -2147483648));
    // InviteCourseDialog follows the same pattern as CheckPushDialog: a Dialog-suffixed class
    // registered under its own name as a fragment.
    atlas.put("/dialog/InviteCourseDialog", RouteMeta.build(RouteType.FRAGMENT, InviteCourseDialog.class, "/dialog/invitecoursedialog", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/LevelChangeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, LevelChangeDialogFragment.class, "/dialog/levelchangedialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/PayCancelDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PayCancelDialogFragment.class, "/dialog/paycanceldialogfragment", "dialog", null, -1, -2147483648));
    // "PayDialogFragment" sorts after "PayCancelDialogFragment" because 'D' (68) follows 'C' (67).
    atlas.put("/dialog/PayDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PayDialogFragment.class, "/dialog/paydialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/PayStayDetailDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PayStayDetailDialogFragment.class, "/dialog/paystaydetaildialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/PermissionDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PermissionDialogFragment.class, "/dialog/permissiondialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/PhoneNumberDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PhoneNumberDialogFragment.class, "/dialog/phonenumberdialogfragment", "dialog", null, -1, -2147483648));
    // "PhoneNumberHasBindDialogFragment" follows "PhoneNumberDialogFragment" since 'H' (72) is
    // above 'D' (68) at the first differing character.
    atlas.put("/dialog/PhoneNumberHasBindDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PhoneNumberHasBindDialogFragment.class, "/dialog/phonenumberhasbinddialogfragment", "dialog", null, -1, -2147483648));
    // This class has no Dialog in its name. It belongs to the dialog group through its /dialog/
    // key prefix and the "dialog" group argument.
    atlas.put("/dialog/PictureClickPromptFragment", RouteMeta.build(RouteType.FRAGMENT, PictureClickPromptFragment.class, "/dialog/pictureclickpromptfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/PrivateProtocolDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PrivateProtocolDialogFragment.class, "/dialog/privateprotocoldialogfragment", "dialog", null, -1, -2147483648));
    // The key equals the simple class name, lowercased to "/dialog/setrecordtimedialog" for the
    // third argument.
    atlas.put("/dialog/SetRecordTimeDialog", RouteMeta.build(RouteType.FRAGMENT, SetRecordTimeDialog.class, "/dialog/setrecordtimedialog", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/StayAfterClassDialogFragment", RouteMeta.build(RouteType.FRAGMENT, StayAfterClassDialogFragment.class, "/dialog/stayafterclassdialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/ThinkTankDialogFragment", RouteMeta.build(RouteType.FRAGMENT, ThinkTankDialogFragment.class, "/dialog/thinktankdialogfragment", "dialog", null, -1, -2147483648));
    // "TransferIntroductionDialogFragment" comes after "ThinkTankDialogFragment" since 'r' (114)
    // is above 'h' (104).
    atlas.put("/dialog/TransferIntroductionDialogFragment", RouteMeta.build(RouteType.FRAGMENT, TransferIntroductionDialogFragment.class, "/dialog/transferintroductiondialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/UnlockCourseDialogFragment", RouteMeta.build(RouteType.FRAGMENT, UnlockCourseDialogFragment.class, "/dialog/unlockcoursedialogfragment", "dialog", null, -1, -2147483648));
    // "UnlockCourseDialogFragment" sorts before this key because 'D' (68) precedes 'T' (84) at the
    // first difference.
    atlas.put("/dialog/UnlockCourseTestDialogFragment", RouteMeta.build(RouteType.FRAGMENT, UnlockCourseTestDialogFragment.class, "/dialog/unlockcoursetestdialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/VerificationDialogFragment", RouteMeta.build(RouteType.FRAGMENT, VerificationDialogFragment.class, "/dialog/verificationdialogfragment", "dialog", null, -1, -2147483648));
    // The two Verification keys split at 'D' (68) versus 'P' (80), which fixes their order.
    atlas.put("/dialog/VerificationPoemDialogFragment", RouteMeta.build(RouteType.FRAGMENT, VerificationPoemDialogFragment.class, "/dialog/verificationpoemdialogfragment", "dialog", null, -1, -2147483648));
    atlas.put("/dialog/WeChatNoticeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, WeChatNoticeDialogFragment.class, "/dialog/wechatnoticedialogfragment", "dialog", null, -1, -2147483648));
    // "WeChatNoticeDialogFragment" precedes this key because uppercase 'C' (67) is below lowercase
    // 'i' (105).
    atlas.put("/dialog/WeiXinScanDialogFragment", RouteMeta.build(RouteType.FRAGMENT, WeiXinScanDialogFragment.class, "/dialog/weixinscandialogfragment", "dialog", null, -1, -2147483648));
    // The key starts with a lowercase r, which sorts after every uppercase-initial key ('r' is
    // 114, 'W' is 87), so this entry comes last even though its import sits among the R names. The
    // key also drops the Fragment suffix.
    atlas.put("/dialog/routeDialog", RouteMeta.build(RouteType.FRAGMENT, RouteDialogFragment.class, "/dialog/routedialog", "dialog", null, -1, -2147483648));
  }
}
