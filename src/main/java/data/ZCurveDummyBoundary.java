/*
 * A placeholder Boundary that only reports the Z-curve sort. resetGraph does nothing,
 * getMetaInformation returns null, and clone returns null instead of a copy.
 */
package data;

public class ZCurveDummyBoundary extends Boundary {

        public ZCurveDummyBoundary(String identifier, double type1error,
                        int boundaryType) {
                super(identifier, boundaryType, type1error);
        }

        public void resetGraph() {
        }

        public String getMetaInformation() {
                return null;
        }

        public int getBoundarySort() {
                return BOUNDARY_SORT_ZCURVE;
        }

        public String getBoundarySortAsString() {
                return "Z-Curve";
        }

        public Boundary clone() {
                return null;
        }

}
