/*
 * Immutable rectangle given by four float edges, left, top, right and bottom, with value equality
 * and hashing over all four in that order.
 */
package com.melrorio.xime.service;

public final class HardwareCursorAnchor {
   public final float left;
   public final float top;
   public final float right;
   public final float bottom;

   public HardwareCursorAnchor(float left, float top, float right, float bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public String toString() {
      return new StringBuilder("HardwareCursorAnchor(left=").append(this.left).append(", top=").append(this.top).append(", right=").append(this.right).append(", bottom=").append(this.bottom).append(")").toString();
   }

   public int hashCode() {
      int leftHash = Float.hashCode(this.left);
      int topHash = Float.hashCode(this.top);
      // Fields fold in with the usual 31 multiplier, giving ((left*31+top)*31+right)*31+bottom
      // over each Float.hashCode; int overflow simply wraps.
      int partial = (leftHash * 31 + topHash) * 31;
      int rightHash = Float.hashCode(this.right);
      int partialWithRight = (partial + rightHash) * 31;
      int bottomHash = Float.hashCode(this.bottom);
      return partialWithRight + bottomHash;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HardwareCursorAnchor)) {
         return false;
      } else {
         HardwareCursorAnchor anchor = (HardwareCursorAnchor)other;
         // Float.compare rather than == makes NaN equal NaN and 0.0f differ from -0.0f, which
         // matches Float.hashCode, so equal anchors always hash alike.
         if(Float.compare(this.left, anchor.left) != 0) {
            return false;
         } else if(Float.compare(this.top, anchor.top) != 0) {
            return false;
         } else if(Float.compare(this.right, anchor.right) != 0) {
            return false;
         } else if(Float.compare(this.bottom, anchor.bottom) != 0) {
            return false;
         } else {
            return true;
         }
      }
   }
}
