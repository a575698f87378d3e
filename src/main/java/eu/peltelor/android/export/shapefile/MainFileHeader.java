/*
 * Builds the 100-byte .shp header with the same layout as the index header; only the length
 * differs, because it counts the 28-byte records of the main file.
 */
package eu.peltelor.android.export.shapefile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class MainFileHeader {
   final ShapefileWriter parent;
   private ByteBuffer byteBuffer;
   private ByteBuffer byteBufferEndian;
   byte[] bytes;

   
   public MainFileHeader(ShapefileWriter parent, int recordCount) throws IOException {
      this.parent = parent;
      // 28 bytes, holding seven big-endian ints.
      byteBuffer = ByteBuffer.allocate(28); 
      byteBuffer.order(ByteOrder.BIG_ENDIAN);
      byteBuffer.putInt(9994); 
      byteBuffer.putInt(0);
      byteBuffer.putInt(0);
      byteBuffer.putInt(0);
      byteBuffer.putInt(0);
      byteBuffer.putInt(0);
      // file length in 16-bit words: 50 for the header, 14 per point record
      byteBuffer.putInt(recordCount * 14 + 50);
      // For 3 records the length is 3*14+50 = 92 words, or 184 bytes, matching a 100-byte header
      // plus three 28-byte point records from ShapeRecordHeader.
      byte[] buff1 = byteBuffer.array();
      // 72 bytes, holding two ints and eight doubles in little-endian order, which brings the
      // header to 100 bytes.
      byteBufferEndian = ByteBuffer.allocate(72);
      byteBufferEndian.order(ByteOrder.LITTLE_ENDIAN);
      byteBufferEndian.putInt(1000); 
      // shape type: point
      byteBufferEndian.putInt(1); 
      byteBufferEndian.putDouble(parent.minX);
      byteBufferEndian.putDouble(parent.minY);
      byteBufferEndian.putDouble(parent.maxX);
      byteBufferEndian.putDouble(parent.maxY);
      byteBufferEndian.putDouble(0); 
      byteBufferEndian.putDouble(0); 
      byteBufferEndian.putDouble(0);
      byteBufferEndian.putDouble(0);      
      byte[] buff2 = byteBufferEndian.array();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
     b.write(buff1);
     b.write(buff2);
     bytes = b.toByteArray();
   }
}
