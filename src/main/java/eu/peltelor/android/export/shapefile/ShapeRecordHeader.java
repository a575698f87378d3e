/*
 * Builds one complete 28-byte point record of the .shp file: an 8-byte big-endian header with the
 * record number and parent.contentLength, followed by 20 little-endian bytes holding the shape
 * type and the x and y doubles. Those 20 content bytes equal the 10 words of contentLength, which
 * keeps the offsets computed by IndexRecordHeader correct.
 */
package eu.peltelor.android.export.shapefile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class ShapeRecordHeader {
   final ShapefileWriter parent;
   private ByteBuffer byteBuffer;
   private ByteBuffer byteBufferEndian;
   byte[] bytes;
   
  public ShapeRecordHeader(ShapefileWriter parent, int num, double x, double y) throws IOException {
      super();
      this.parent = parent;
      byteBuffer = ByteBuffer.allocate(8);
      byteBuffer.order(ByteOrder.BIG_ENDIAN);
      byteBuffer.putInt(num);
      byteBuffer.putInt(parent.contentLength);
      byte[] buff1 = byteBuffer.array();
      byteBufferEndian = ByteBuffer.allocate(20); 
      byteBufferEndian.order(ByteOrder.LITTLE_ENDIAN);
      // shape type: point
      byteBufferEndian.putInt(1); 
      byteBufferEndian.putDouble(x);
      byteBufferEndian.putDouble(y);
      byte[] buff2 = byteBufferEndian.array();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
     b.write(buff1);
     b.write(buff2);
     bytes = b.toByteArray();
    }  
}
