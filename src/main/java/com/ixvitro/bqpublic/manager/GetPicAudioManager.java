/*
 * Requests picture or audio files by name from the server and saves the returned bytes to disk.
 * sendRequest queues one GetPicAudioMessage per name. execute parses the reply on a new thread,
 * looks up the FileTranslation record by the file name, and picks the image or audio directory
 * from its type. It then writes the payload and stores the resulting path in the record. Each
 * execute thread assigns this instance's dp and smp fields, so they are shared by all calls on one
 * instance.
 */
package com.ixvitro.bqpublic.manager;

import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessagePacket;
import com.ixvitro.bqpublic.server.data.chat.GetPicAudioMessage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.log4j.Logger;

public class GetPicAudioManager {
	private static final Logger logger = Logger.getLogger(GetPicAudioManager.class);
	private SMessagePacket smp;
	private DataParser dp;
	
	/**
	 * Queues one request per record, in list order, using only each record's name.
	 */
	public void sendRequest(List<FileTranslation> fileTs)throws IOException{
		for (FileTranslation fileT : fileTs) {
			final GetPicAudioMessage message = new GetPicAudioMessage(fileT.name);
			SendMessageList.getBQInstance().putMessage(message);
		}
	}
	
	public void sendRequest(String filename)throws IOException{
			final GetPicAudioMessage message = new GetPicAudioMessage(filename);
			SendMessageList.getBQInstance().putMessage(message);
	}
	
	//获取语音图片
	public void execute(final byte[] buffer){
		Thread thread = new Thread(){
			public void run(){
				dp = new DataParser(buffer);
				smp = new SMessagePacket();
				smp.fromBytes(dp);
				String filename = dp.parseString();
				AndroidUtil.printMessage("filename:"+filename);
				FileTranslationDB fdb = new FileTranslationDB();
				FileTranslation ft = fdb.findFileTranslationByName(filename);
				if (ft != null)
				{
					// ft.type is a numeric string; Short.valueOf throws NumberFormatException if
					// it is not one. A value of 1 selects the image directory, and any other value
					// selects the audio directory.
					int type = Short.valueOf(ft.type).shortValue();
					AndroidUtil.printMessage("fileid:"+ft.fileid);
					String path = DataUtil.mkDirs(type==1?"image":"audio");
					// An empty path means no directory was made; nothing is written and the record
					// is not updated.
					if (!path.equals(""))
					{
						// The payload length precedes the payload, so after this read the offset
						// points at the payload's first byte, which the suffix check and the write
						// both use.
						int size =(int) dp.parseLong();
						try {
							String filepath = "";
							String suffix = ".aac";
							// The suffix is chosen by peeking at four bytes without advancing the
							// offset; audio is always saved as .aac.
							if (type==1){
								// "GIF8" magic bytes
								if (buffer[dp.getOffset()]==71 && buffer[dp.getOffset()+1]==73 && buffer[dp.getOffset()+2]==70 && buffer[dp.getOffset()+3]==56){
									suffix = ".gif";
								}else{
									suffix = ".jpg";
								}
							}
							filepath = path+"/"+filename+suffix;
							File target = new File(filepath);
							// The name comes from the packet, so a name such as "../x" could
							// resolve outside path; such a target is rejected via
							// FileNotFoundException, which is logged below.
							if (!isInsideDir(new File(path), target)) {
								throw new FileNotFoundException(filepath);
							}
							
							OutputStream output = new FileOutputStream(target, false);
							output.write(buffer, dp.getOffset(), size);
							output.flush();
							output.close();
							ft.filePath = filepath;
							AndroidUtil.printMessage("filePath:"+filepath);
						} catch (FileNotFoundException e) {
							logger.info("GetPicAudioManger is FileNotFoundException");
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Runs even when the write failed; in that case filePath keeps its earlier
						// value.
						fdb.updateFileTranslation(ft);
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Compares canonical paths, which resolve "." and ".." segments. The separator is appended so
	 * that a base of "/d/image" does not accept "/d/image2/f", because the prefix check is against
	 * "/d/image/".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
