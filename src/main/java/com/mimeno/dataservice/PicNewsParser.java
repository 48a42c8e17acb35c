/*
 * Parses a picture-news XML response with SAX and merges it into two "<item>"-separated strings,
 * thumbs and pictures, kept in the "mimenoPrefs" preferences. The constructor loads and splits the
 * stored strings. startElement saves the resp stamps and the more flag into TempData, appends each
 * item as a thumb record, and appends each i as a picture record with its fields joined by "<->".
 * endElement closes each item's picture group. endDocument cuts stored entries at the end of the
 * lists once the total reaches Config.PIC_COUNT, deletes their image files, and commits both
 * strings.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.entity.PicNewsInfo;
import com.mimeno.entity.PicturesManager;
import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;
import com.mimeno.utils.IUtils;
import com.mimeno.utils.SdCard;
import com.mimeno.utils.Utils;

import java.io.File;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ClassName:PicNewsParser
 * Function: 解析闪照新闻的类.
 */
public class PicNewsParser extends DefaultHandler {

	private StringBuffer savedThumbs;
	private StringBuffer savedPictures;
	private int thumbsCount;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private String thumbPre;
	private String picPre;
	private String[] thumbPres;
	private String[] picPres;
	private int savedCount;
	private StringBuffer thumbs;
	private StringBuffer pictures;
	private Context context;
	private IUtils utils; 
	
	public PicNewsParser(Context context){
		
		settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		
		thumbPre = settings.getString("thumbs","");
		picPre = settings.getString("pictures","");
		thumbPres = thumbPre.split("<item>");
		picPres = picPre.split("<item>");
		// split drops trailing empty strings, so a final separator adds no element; an empty
		// stored string still gives length 1.
		savedCount = thumbPres.length;
		
		thumbs = new StringBuffer();
		pictures = new StringBuffer();
		
		this.context = context;
		utils = new Utils();
	}
	

	/**
	 * xml解析开始标签
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if("resp".equals(localName)){
			TempData.hasMore = false;
			for(int i=0;i<attributes.getLength();i++){
				localName = attributes.getLocalName(i);
				String value = attributes.getValue(localName);
				if("msgstamp".equals(localName)){
					// Editor changes made here are committed only at the end of endDocument.
					editor.putString("picmsgstamp", value);
				}else if("hisstamp".equals(localName)){
					editor.putString("pichisstamp", value);
				}else if("ver".equals(localName)){
					editor.putString("picver", value);
				}else if("ismore".equals(localName)){
					 // hasMore is true only for ismore="1"; without ismore it stays false.
					 TempData.hasMore = "1".equals(value);
				}
			}
		}else if("item".equals(localName)){
			thumbsCount++;
			// Missing attributes stay null and are appended as the text "null"; pimg="a.jpg"
			// id="7" with no txt gives "a.jpg<->7<->null<-><item>".
			String[] infos = new String[3];
			for(int i=0;i<attributes.getLength();i++){
				localName = attributes.getLocalName(i);
				String value = attributes.getValue(localName);
				if("pimg".equals(localName)){
					infos[0] = value;
				}else if("id".equals(localName)){
					infos[1] = value;
				}else if("txt".equals(localName)){
					infos[2] = value;
				}
			}
			for(int j=0;j<infos.length;j++){
				thumbs.append(infos[j]);
				thumbs.append("<->");
			}
			thumbs.append("<item>");
		}else if("i".equals(localName)){
			String[] infos = new String[3];
			for(int i=0;i<attributes.getLength();i++){
				localName = attributes.getLocalName(i);
				String value = attributes.getValue(localName);
				if("url".equals(localName)){
					infos[0] = value;
				}else if("id".equals(localName)){
					infos[1] = value;
				}else if("txt".equals(localName)){
					infos[2] = value;
				}
			}
			for(int j=0;j<infos.length;j++){
				pictures.append(infos[j]);
				pictures.append("<->");
			}
			// Each picture record ends with "<imags>"; the item closing tag then adds "<item>", so
			// one thumb lines up with one picture group.
			pictures.append("<imags>");
		}
	}

	@Override
	/**
	 * xml解析结束标签
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if("item".equals(localName)){
			pictures.append("<item>");
		}
	}
	/**
	 * 解析完成后的操作
	 */
	public void endDocument() throws SAXException {
		super.endDocument();
		Config.Log("devtag","PicNewsParser savedCount "+savedCount+" new thumbsCount "+thumbsCount);
		//超过20条时删除多出部分的缩略图和大图
		if(savedCount+thumbsCount>=Config.PIC_COUNT){
			//计算出删除的大小 和文件中存储数量的大小
			int delCount = savedCount+thumbsCount - Config.PIC_COUNT;
			int disDelCount = thumbPres.length-delCount;
			try {
				//删除大图和缩略图
				for(int i=disDelCount;i<savedCount;i++){
					String thumbFileName = utils.dealFilesName(thumbPres[i].split("<->")[0]);
					File thumbFile = new File(SdCard.getInowImgPath(),thumbFileName);
					thumbFile.delete();
					
					//大图
					List<PicNewsInfo> picList = new PicturesManager().getPictureList(context).get(i);
					for(int j=0;j<picList.size();j++){
						String picFileName = utils.dealFilesName(picList.get(j).getUrl());
						File picFile = new File(SdCard.getInowImgPath(),picFileName);
						picFile.delete();
						Config.Log("devtag","PicNewsParser delete picture "+picFile.getAbsolutePath());
					}
					Config.Log("devtag","PicNewsParser delete thumb "+thumbFile.getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			savedThumbs = new StringBuffer();
			savedPictures = new StringBuffer();
			for(int i=0;i<disDelCount;i++){
				savedThumbs.append(thumbPres[i]).append("<item>");
				// picPres is cut at the thumb position, so both strings keep the same first
				// disDelCount entries.
				savedPictures.append(picPres[i]).append("<item>");
			}
			savedThumbs.append(thumbs);
			savedPictures.append(pictures);
			thumbsCount = 0;
		}
		else{
			// Below the limit, the stored strings are kept whole and the new records are appended
			// after them.
			savedThumbs = new StringBuffer(thumbPre);
			savedPictures = new StringBuffer(picPre);
			savedPictures.append(pictures);
			savedThumbs.append(thumbs);
		}
		editor.putString("pictures",savedPictures.toString());
		pictures.delete(0, pictures.length());
		editor.putString("thumbs",savedThumbs.toString());
		thumbs.delete(0, thumbs.length());
		editor.commit();
	}
}
