/*
 * Profile-completion screen: the user picks an avatar and fills in the nickname, invite code, wx
 * and QQ fields and a sex. The go button then submits through a PerfectInfomationPresenter created
 * on first use. The avatar comes from the camera or the album and passes through a square crop of
 * at most 600 by 600; the crop output becomes avatarUri. The go button is enabled only while the
 * nickname is non-empty and avatarUri is set, and both the nickname subscription and the crop
 * result re-check this. Permission requests use codes 275 and 276; activity results use 10, 8192
 * and Crop.REQUEST_CROP.
 */
package com.lanririo.guimi.ui.sm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.soundcloud.android.crop.Crop;
import com.lanririo.guimi.R;
import com.lanririo.guimi.presenter.IView.IPerfectInfoView;
import com.lanririo.guimi.presenter.PerfectInfomationPresenter;
import com.lanririo.guimi.ui.BaseActivity;
import com.lanririo.guimi.ui.PhotoChoiceActivity;
import com.lanririo.guimi.ui.sm.widget.SmChoosePhotoDialog;
import com.lanririo.guimi.ui.sm.widget.SmChooseSexItemView;
import com.lanririo.guimi.ui.sm.widget.SmPerfectInfoItem;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.FileUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.RxPermissionUtil;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/sm/perfect_information")
public class SmPerfectInformationActivity extends BaseActivity implements IPerfectInfoView, EasyPermissions.PermissionCallbacks{

    @BindView(R.id.set_avatar_view)
    XAADraweeView setAvatarView;
    @BindView(R.id.invite_code_input_txt)
    SmPerfectInfoItem inviteCodeInputTxt;
    @BindView(R.id.nick_name_input_txt)
    SmPerfectInfoItem nickNameInputTxt;
    @BindView(R.id.wx_input_txt)
    SmPerfectInfoItem wxInputTxt;
    @BindView(R.id.qq_input_txt)
    SmPerfectInfoItem qqInputTxt;
    @BindView(R.id.choose_man_sex_layout)
    SmChooseSexItemView chooseManSexLayout;
    @BindView(R.id.choose_women_sex_layout)
    SmChooseSexItemView chooseWomenSexLayout;
    @BindView(R.id.go_btn)
    Button goBtn;

    /**
     * Created on the first avatar tap together with its two listeners, then reused for later taps.
     */
    private SmChoosePhotoDialog choosePhotoDialog;
    /**
     * Null until a crop succeeds; returned by getAvatarUri, and while it is null the go button
     * stays disabled.
     */
    private Uri avatarUri;
    private static Uri cameraPicUri;//新拍照保存的地址
    /**
     * Maps each temp photo Uri to its File, so the result handler can build a file Uri for
     * cropping. Static like cameraPicUri, so an instance recreated while the camera was open
     * still finds the file.
     */
    private static Map<Uri, File> tempPicFileMap = new HashMap<>();//临时照片文件map

    /**
     * Created on the first go click, and destroyed in onDestroy only if it exists.
     */
    private PerfectInfomationPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_perfect_information);
        Tools.setupWindow(this);
        ButterKnife.bind(this);
        getWindow().getDecorView().postDelayed(() -> {
            Tools.showSoftInput(this, nickNameInputTxt.getInputEditText());
        }, 200);
        init();
    }

    private void init() {
       // Runs on nickname changes: it enables go only when the text is non-empty and an avatar is
       // set. When the getWordCount width exceeds 16 it trims. Ten CJK characters weigh 20 and are
       // cut to the first min(10, 15) = 10. The loop then drops one character at a time until
       // eight remain, weighing 16. Trimming sits inside the enabled branch, so it only runs once
       // an avatar exists.
       nickNameInputTxt.getDataObservable().subscribe(charSequence -> {
           if(charSequence.length()>0&&getAvatarUri()!=null){
               goBtn.setEnabled(true);
               if (getWordCount(charSequence.toString()) > 16){
                   // cut the nickname until its word count is at most 16
                   CharSequence trimmed = charSequence.subSequence(0, Math.min(charSequence.length(), 15));
                   while (getWordCount(trimmed.toString()) > 16) {
                       trimmed = trimmed.subSequence(0, trimmed.length() - 1);
                   }
                   nickNameInputTxt.getInputEditText().setText(trimmed);
               }
           }else {
               goBtn.setEnabled(false);
           }
       });

        setAvatarView.setHierarchy(FrescoUtils.buildHierarchy(getResources(), R.drawable.sm_ic_set_avatar));
    }

    // characters in 0..255 count as one, all others as two
    private int getWordCount(String s)
    {
        int length = 0;
        for(int i = 0; i < s.length(); i++)
        {
            // Each char index is weighed on its own; for example "ab中" counts 1 + 1 + 2 = 4.
            int codePoint = Character.codePointAt(s, i);
            if(codePoint >= 0 && codePoint <=255)
                length++;
            else
                length += 2;

        }
        return length;

    }

    @OnClick({R.id.choose_man_sex_layout, R.id.choose_women_sex_layout, R.id.go_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.choose_man_sex_layout:
                // Selecting one sex layout resets the other, keeping the two exclusive.
                chooseManSexLayout.doSelected();
                chooseWomenSexLayout.doNormal();
                break;
            case R.id.choose_women_sex_layout:
                chooseManSexLayout.doNormal();
                chooseWomenSexLayout.doSelected();
                break;
            case R.id.go_btn:
                if (presenter == null) {
                    presenter = new PerfectInfomationPresenter(this);
                }
                // requestSuccess or requestFail hides this dialog; success also finishes the
                // screen.
                showSmDialog();
                presenter.submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void requestSuccess() {
        hideDialog();
        finish();
    }

    @Override
    public void requestFail(String msg) {
        hideDialog();
        ToastUtil.show(this, msg);
    }

    @Override
    public String getInvideCode() {
        return inviteCodeInputTxt.getInputText();
    }

    @Override
    public String getNickName() {
        return nickNameInputTxt.getInputText();
    }

    @Override
    public String getWx() {
        return wxInputTxt.getInputText();
    }

    @Override
    public String getQQ() {
        return qqInputTxt.getInputText();
    }

    @Override
    public String getSex() {
        // Only the man layout is checked: if it reports clicked the result is "1", otherwise "0",
        // including when neither layout was chosen.
        return chooseManSexLayout.isClick() ? "1" : "0";
    }

    @Override
    public Uri getAvatarUri() {
        return avatarUri;
    }

    @OnClick(R.id.set_avatar_view)
    public void onViewClicked() {
        showChooseAvataDialog();
    }

    private void showChooseAvataDialog() {
        if (choosePhotoDialog == null) {
            choosePhotoDialog = new SmChoosePhotoDialog(this,false);
            choosePhotoDialog.setOnTakePhotoListener(() -> updatePicFromCamera());
            choosePhotoDialog.setOnChooseFromAlbumListener(() -> updatePicFromAlbum());
        }
        choosePhotoDialog.show();
    }

    /**
     * 拍照上传图片
     */
    private void updatePicFromCamera() {
        // The target Uri is created before the permission check, so takePhoto uses the same Uri
        // whether it runs now or from onPermissionsGranted.
        cameraPicUri = getTempPicUri();
        if (EasyPermissions.hasPermissions(this, RxPermissionUtil.CAMERA_PERMISSIONS)) {
            takePhoto();
        } else {
            EasyPermissions.requestPermissions(this,
                    RxPermissionUtil.CAMERA_RATIONALE,
                    275,
                    RxPermissionUtil.CAMERA_PERMISSIONS);
        }
    }

    /**
     * 生成拍照临时图片地址
     */
    private Uri getTempPicUri() {
        // The millisecond timestamp makes each temp file name distinct, and every generated Uri is
        // kept in tempPicFileMap.
        Long timestamp = System.currentTimeMillis();
        File out = FileUtils.getImageDir(this, true);
        File file = new File(out, "aifuns_sm_certification_temp_" + timestamp + ".jpg");
        Uri imageUri = Tools.getUriForFile(file);
        tempPicFileMap.put(imageUri, file);
        return imageUri;
    }

    /**
     * 从本地相册上传图片
     */
    private void updatePicFromAlbum() {
        if (EasyPermissions.hasPermissions(this, RxPermissionUtil.STORAGE_PERMISSIONS)) {
            // Opens the picker for a single photo; the result comes back under request 10.
            selectPicFromLocal(1);
        } else {
            EasyPermissions.requestPermissions(this,
                    RxPermissionUtil.STORAGE_RATIONALE,
                    276,
                    RxPermissionUtil.STORAGE_PERMISSIONS);
        }
    }

    public void selectPicFromLocal(int choiceCount) {
        Intent intent = new Intent(this, PhotoChoiceActivity.class);
        intent.putExtra("choice_count", choiceCount);
        // onActivityResult reads PhotoChoiceActivity's result and takes the first Uri from the
        // "uris" extra.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Both checks run independently against the request code, so one callback starts only the
        // flow that asked for permission.
        if (RxPermissionUtil.isGranted(275, requestCode, RxPermissionUtil.CAMERA_PERMISSIONS, perms)) {
            takePhoto();
        }

        if (RxPermissionUtil.isGranted(276, requestCode, RxPermissionUtil.STORAGE_PERMISSIONS, perms)) {
            // Re-enters updatePicFromAlbum, which checks again and opens the picker once the
            // storage permissions are held.
            updatePicFromAlbum();
        }
    }

    /**
     * A denial does nothing, so the avatar flow simply stops.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through untouched, so avatarUri keeps its previous
        // value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10: {
                    if (data != null) {
                        ArrayList<Uri> urilist = data.getParcelableArrayListExtra("uris");
                        if (urilist != null && urilist.size() > 0) {
                            Uri imageUri = urilist.get(0);
                            beginCrop(imageUri);
                        }
                    }
                    break;
                }
                case 8192: {
                    // The camera result is not read from data. Instead, the file saved for
                    // cameraPicUri is looked up in tempPicFileMap and handed to the cropper as a
                    // file Uri.
                    beginCrop(Uri.fromFile(tempPicFileMap.get(cameraPicUri)));
                    break;
                }
                case Crop.REQUEST_CROP:{
                    // The crop output replaces any earlier avatar and is shown at once.
                    avatarUri = Crop.getOutput(data);
                    setAvatarView.setImageURI(avatarUri);
                    // Repeats the go-button rule from init for the avatar side: a non-empty
                    // nickname plus a crop output enables it.
                    if(StringUtils.isNotEmpty(getNickName())&&getAvatarUri()!=null){
                        goBtn.setEnabled(true);
                    }else{
                        goBtn.setEnabled(false);
                    }
                    break;
                }
            }
        }
    }

    private void beginCrop(Uri source) {
        // The cropper writes to the Uri from FileUtils.getCropOutputUri. asSquare forces a 1:1
        // crop and withMaxSize caps the result at 600 by 600 pixels. The result returns to
        // onActivityResult as Crop.REQUEST_CROP.
        Uri destination = FileUtils.getCropOutputUri(this);
        Crop.of(source, destination)
                .asSquare()
                .withMaxSize(600, 600)
                .start(this);
    }

    /** The camera writes the photo to cameraPicUri and answers under request 8192. */
    private void takePhoto() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraPicUri), 8192);
    }
}
