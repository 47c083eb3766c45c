/*
 * Builds an outgoing frame with each field padded to its natural alignment, then prefixes the
 * total length. Fields go into baos while bianyi tracks their position in the final frame,
 * starting at 2 for the prefix that getBytes or getBytes2 adds. getBytes also pads the end to a
 * multiple of max; getBytes2 adds no end padding.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.ByteDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SendMessageBuilder
{
    private ByteArrayOutputStream baos;
    private DataOutputStream      oos;
    private int                   totalSize;
    
    /**
     * Position in the final frame, prefix included; decides the zero padding before 2- and 4-byte
     * fields.
     */
    private int bianyi = 2;
    /**
     * End alignment for getBytes: 2, or 4 once addNode(long) or addNodeLongLH has run.
     */
    private int max = 2;
    
    public SendMessageBuilder()
    {
        this.baos = new ByteArrayOutputStream();
        this.oos = new DataOutputStream(baos);
    }

    public void addNode(short node) throws IOException
    {
        // An odd position gets one zero byte first; bianyi 7 pads to 8, so the short fills 8 and 9
        // and bianyi ends at 10.
        int b = bianyi%2; 
        if( b != 0){//补零
            oos.write(new byte[1]);
            bianyi++;
        }
    	
        oos.write(ByteDataUtil.toHL(node));
        bianyi += 2;
    }
    
    public void addNodeWithoutHL(short node) throws IOException
    {
        int b = bianyi%2; 
        if( b != 0){//补零
            oos.write(new byte[1]);
            bianyi++;
        }
        
        // Same alignment as addNode(short), but the value goes through toLH.
        oos.write(ByteDataUtil.toLH(node));
        bianyi += 2;
    }
    
    public void addNodeWithoutLH(short node) throws IOException
    {
        int b = bianyi%2; 
        if( b != 0){//补零
            oos.write(new byte[1]);
            bianyi++;
        }
        oos.write(ByteDataUtil.toHL(node));
        bianyi += 2;
    }

    public void addNode(long node) throws IOException
    {
        // Pads to a multiple of 4; bianyi 6 writes two zeros and the value starts at 8. Only the
        // low 32 bits are written.
        int b = bianyi%4;
        if( b != 0){
            for(int i=0;i<4-b;i++)
            {
                oos.write(new byte[1]);
                bianyi++;
            }
        }
        oos.write(ByteDataUtil.toHL((int)node));
        bianyi += 4;
        max = 4;
    }
    public void addNodeLongLH(long node) throws IOException{
        int b = bianyi%4;
        if(b != 0){
            for(int i=0;i<4-b;i++){
                oos.write(new byte[1]);
                bianyi++;
            }
        }
        oos.write(ByteDataUtil.toLH((int)node));
        bianyi += 4;
        max = 4;
    }

    public void addNode(String node,int length) throws IOException
    {
        byte[] b = node.getBytes();
        oos.write(b);
        
        // Pads the text with zeros up to length; text of length bytes or longer gets none.
        int d = length - b.length;//补零长度
        for(int i=0;i<d;i++){
            oos.write(new byte[1]);
        }
        
        bianyi += length;
    }

    public void addNode(String node) throws IOException
    {
        if(node != null){
            // The character count is used as the field width.
            addNode(node,node.length());
        }
    }
    
    public void addNode(byte[] buffer) throws IOException
    {
        // Writes the buffer without padding and does not advance bianyi, so the alignment of any
        // later field ignores these bytes.
        oos.write(buffer);
    }
    
    public byte[] getBytes() throws IOException{
        // The prefix value covers itself and any end padding. With max 4 and 9 payload bytes: size
        // 11, m 3, prefix 12, one zero appended, 12 bytes returned.
        byte[] result = baos.toByteArray();
        int size = result.length + 2;
        int m = size % max;
        
        ByteArrayOutputStream baos1;
        DataOutputStream oos1 ;
        
        baos1 = new ByteArrayOutputStream();
        oos1 = new DataOutputStream(baos1);
        if(m != 0){
            oos1.write(ByteDataUtil.toHL((short)(max +size -m)));
            oos1.write(result);

            for(int i=0;i<max-m;i++){//补零
                oos1.write(new byte[1]);
            }
            totalSize = (short)(max + size - m);
        }else{
            totalSize = size;
            oos1.write(ByteDataUtil.toHL((short)(size)));
            oos1.write(result);
        }
        
        return baos1.toByteArray();
    }
    
    public byte[] getBytes2() throws IOException{
        byte[] result = baos.toByteArray();
        // Prefix is payload plus 2, with no end padding; PacketMessage.getByte uses this.
        int size = result.length + 2;
       
        ByteArrayOutputStream baos1;
        DataOutputStream oos1 ;
        
        baos1 = new ByteArrayOutputStream();
        oos1 = new DataOutputStream(baos1);
        totalSize = size;
            oos1.write(ByteDataUtil.toHL((short)(size)));
            oos1.write(result);
        
        return baos1.toByteArray();
    }

    public int getTotalSize()
    {
        return totalSize;
    }

    public void setTotalSize(int totalSize)
    {
        this.totalSize = totalSize;
    }

    /**
     * One 2-byte field moves bianyi from 2 to 4, so getBytes finds size 4 and m 0, and both
     * printed values are 4.
     */
    public static void main(String[] args) throws IOException
    {
        SendMessageBuilder sb = new SendMessageBuilder();
        sb.addNodeWithoutHL((short)3);     
        byte[] result = sb.getBytes();
            
        AndroidUtil.printMessage(sb.getTotalSize());
        AndroidUtil.printMessage(result.length);
    }

}
