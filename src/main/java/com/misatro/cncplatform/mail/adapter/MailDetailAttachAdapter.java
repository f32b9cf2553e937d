/*
 * Lists the attachments of the mail being viewed, showing name, size and a button whose label
 * depends on whether a file of that name already sits in the public Downloads folder. Pressing the
 * button opens an existing file through viewFile, or else starts a download: for mail type N it
 * hands the row position to the caller's Handler, otherwise it fetches the part over IMAP with the
 * shared SyncManager session and writes the bytes to Downloads. The IMAP message is read from
 * SyncManager once, when the adapter is built, so it must be set before construction.
 */
package com.misatro.cncplatform.mail.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.mail.SyncManager;
import com.misatro.cncplatform.mail.db.data.AttachDbBean;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.libmailcore.IMAPFetchContentOperation;
import com.libmailcore.IMAPMessage;
import com.libmailcore.IMAPPart;
import com.libmailcore.MailException;
import com.libmailcore.OperationCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MailDetailAttachAdapter extends BaseAdapter {

    private final String TAG = "MailDetailAttachAdapter";

    private Context             mContext;
    private Globals mGlobal;
    private LayoutInflater      inflater;
    private IMAPMessage message;
    private ArrayList<AttachDbBean> mailList;
    private ProgressDialog mProgress;
    /**
     * Receives download requests for mail type N; the message bundle carries the row index under
     * the key downloadPosition.
     */
    private Handler handler;


    public MailDetailAttachAdapter(Context mContext, ArrayList<AttachDbBean> list, Handler handler)
    {
        inflater = LayoutInflater.from(mContext);
        mailList = list;
        mGlobal = Globals.getInstance();
        this.mContext = mContext;
        message = SyncManager.singleton().currentMessage;
        this.handler = handler;

    }


    @Override
    public int getCount() {
        return mailList.size();
    }

    @Override
    public Object getItem(int position) {
        return mailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView attachFileName, attachFileSize, attachFileDownload;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.activity_mail_detail_attach_adapter, null);
            holder.attachFileName = (TextView)convertView.findViewById(R.id.attachFileName);
            holder.attachFileSize = (TextView)convertView.findViewById(R.id.attachFileSize);
            holder.attachFileDownload= (TextView)convertView.findViewById(R.id.attachFileDownload);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.attachFileName.setText(mailList.get(position).getAttachFileName());
        holder.attachFileSize.setText(mailList.get(position).getAttachFileSize());
        // The same target path decides both the label (open when present, save when absent) and,
        // at click time, which action runs.
        final File file = getDownloadFile(position);

        if(file.exists()){
            holder.attachFileDownload.setText("열기");
        }else{
            holder.attachFileDownload.setText("저장");
        }

        holder.attachFileDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existence is checked again on click rather than relying on the label, so a file
                // saved after the row was drawn is opened instead of downloaded.
                if(!file.exists()){
                    // Const.MAIL_TYPE picks the download path: N delegates to the Handler's owner,
                    // and any other value downloads here.
                    if (Const.MAIL_TYPE.equals("N")) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        bundle.putInt("downloadPosition", position);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        String filePath = getDownloadFile(position).getPath();
                        attachmentFileDownload(position, filePath);
                    }

                }else {
                    viewFile(mContext, getDownloadFile(position).getPath());

                }


            }
        });

        return convertView;
    }

    /**
     * Only the final name segment of the attachment name is kept, so an entry such as docs/a.pdf
     * maps to a.pdf directly inside Downloads; attachments with the same file name share one path.
     */
    private File getDownloadFile(int position) {
        String name = new File(String.valueOf(mailList.get(position).getAttachFileName())).getName();
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    //파일 다운로드
    private void attachmentFileDownload(int position, String filePath){

        // The row position indexes both mailList and the message's attachment list, so the two
        // must be in the same order.
        final IMAPPart part = (IMAPPart) message.attachments().get(position);
        // The fetch is addressed by folder INBOX, message uid and part id, with the part's
        // transfer encoding.
        final IMAPFetchContentOperation co = SyncManager.singleton().session.fetchMessageAttachmentByUIDOperation("INBOX", message.uid(), part.partID(), part.encoding());

        co.start(new OperationCallback() {
            @Override
            public void succeeded() {
                // Runs when the fetch completes; data holds the fetched attachment content.
                byte[] data = co.data();

                try{
                    File file = new File(filePath);
                    FileOutputStream out;
                    // An existing file is never overwritten; the toast below still reports
                    // completion in that case.
                    if(file.exists()){
                        Log.i(TAG, "이미 있음");
                    }else{
                        out = new FileOutputStream(file);
                        out.write(data);
                        out.close();
                    }
                    Toast.makeText(mContext, part.filename() + " 파일 다운완료", Toast.LENGTH_SHORT).show();
                }catch(IOException e){
                    e.printStackTrace();
                    new File(filePath).delete(); // no partial file left to show as saved
                    if (mProgress != null) {
                        mProgress.dismiss();
                    }
                }finally {
                    // The progress dialog is dismissed only if one was created by
                    // getLoadingCircleDialog.
                    if (mProgress != null) {
                        mProgress.dismiss();
                    }
                }



            }

            @Override
            public void failed(MailException error) {
                // A failed fetch is only logged; no file is written and no message is shown to the
                // user.
                error.printStackTrace();
            }
        });
    }

    //Loading Dialog 메세지
    private void getLoadingCircleDialog(String msg){

        // Creates a spinner dialog the user cannot dismiss; it stays until the download callback
        // dismisses it.
        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(msg);
        mProgress.setCancelable(false);
        mProgress.setProgress(0);
        mProgress.setMax(100);
        mProgress.show();
    }


    //파일 열기 - 확장자에 따라 파일 처리
    // 파일 확장자 체크
    public static String getExtension(String fPath) {
        // Returns the text after the last dot, e.g. /x/report.PDF gives PDF; with no dot
        // lastIndexOf is -1, so the whole path comes back and no type below matches.
        return fPath.substring(fPath.lastIndexOf(".") + 1, fPath.length());
    }

    public static void viewFile(Context context, String filePath){

        // Builds a view intent whose MIME type is picked from the extension, compared without
        // regard to case.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        File file = new File(filePath);
        Uri fileUri = Uri.fromFile(file);
        String extention = getExtension(file.getAbsolutePath());

        if( extention.equalsIgnoreCase("mp3") ) {
            intent.setDataAndType(Uri.fromFile(file), "audio/*");
        }
        else if( extention.equalsIgnoreCase("mp4") ) {
            intent.setDataAndType(Uri.fromFile(file), "video/*");
        }
        else if( extention.equalsIgnoreCase("jpg") ||
                extention.equalsIgnoreCase("jpeg") ||
                extention.equalsIgnoreCase("gif") ||
                extention.equalsIgnoreCase("png") ||
                extention.equalsIgnoreCase("bmp") ) {
            intent.setDataAndType(fileUri, "image/*");
        }
        else if( extention.equalsIgnoreCase("txt") ) {
            intent.setDataAndType(fileUri, "text/*");
        }
        else if( extention.equalsIgnoreCase("doc") ||
                extention.equalsIgnoreCase("docx") ) {
            intent.setDataAndType(Uri.fromFile(file), "application/msword");
        }
        else if( extention.equalsIgnoreCase("xls") ||
                extention.equalsIgnoreCase("xlsx") ) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        }
        else if( extention.equalsIgnoreCase("ppt") ||
                extention.equalsIgnoreCase("pptx") ) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
        }
        else if( extention.equalsIgnoreCase("pdf") ) {
            intent.setDataAndType(fileUri, "application/pdf");
        }
        else if( extention.equalsIgnoreCase("hwp") ) {
            // Any other extension leaves the intent with neither data nor type set.
            intent.setDataAndType(Uri.fromFile(file), "application/haansofthwp");
        }

        PackageManager packageManager = context.getPackageManager();
        // Before starting, checks that at least one installed activity can handle the intent; if
        // none can, a toast naming the file is shown instead.
        List<ResolveInfo> list  = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        int listSize = list.size();

        if( listSize == 0 ) {
            Toast.makeText(context, file.getName()+"을 확인할 수 있는 앱이 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
        }
        else {
            context.startActivity(intent);
        }
    }
}
