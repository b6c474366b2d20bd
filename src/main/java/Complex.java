/**
 * Each value is held as an unevaluated sum real+imag of a large part and a small correction, not
 * as a complex number; the one-argument constructor sets the correction to zero.
 */
public class Complex {

    /**
     * High-order part of the value; despite its name it is not the real part of a complex number.
     */
    protected double real;
    /**
     * Low-order correction that belongs with real; each arithmetic method renormalizes its result
     * so that real holds the rounded total and imag holds what rounding dropped.
     */
    protected double imag;

    protected static final double sum(double a, double b) { return a+b; }
    protected static final double difference(double a, double b) { return a-b; }
    protected static final double product(double a, double b) { return a*b; }
    /**
     * These helpers are ordinary Java double expressions, so in multiplyAdd and multiplySubtract
     * the product a*b is rounded before c is applied.
     */
    protected static final double multiplyAdd(double a, double b, double c) { return a*b+c; }
    protected static final double multiplySubtract(double a, double b, double c) { return a*b-c; }

    public Complex(double a) {
        real = a;
        imag = 0;
    }

    /**
     * Stores both parts exactly as given, without renormalizing them.
     */
    public Complex(double r, double i) {
        real = r;
        imag = i;
    }

    public Complex add(Complex other) {

        final Complex a = this;
        final Complex b = other;

        // compute (a.real+a.imag) + (b.real+b.imag) exactly
        double tReal;
        // This is a two-sum of the high parts. For example, with a.real=1 and b.real=1e-17,
        // sReal=1 and bPrimeReal=0, so deltaBReal=1e-17 and deltaAReal=0, which makes tReal=1e-17.
        double sReal = sum(a.real, b.real);
        {
            double bPrimeReal = difference(sReal, a.real);
            double deltaBReal = difference(b.real, bPrimeReal);
            double deltaAReal = sum(a.real, bPrimeReal - sReal);
            // tReal is the rounding error that was lost when sReal was formed.
            tReal = sum(deltaAReal, deltaBReal);
        }

        double tImag;
        double sImag = sum(a.imag, b.imag);
        {
            double bPrimeImag = difference(sImag, a.imag);
            double deltaBImag = difference(b.imag, bPrimeImag);
            double deltaAImag = sum(a.imag, bPrimeImag - sImag);
            tImag = sum(deltaAImag, deltaBImag);
        }

        // The real-part error and the sum of the corrections are folded into v and merged with
        // sReal; tImag is added last.
        double v = sum(tReal, sImag);
        double zReal = sum(sReal, v);
        double zImag = sum(sum(sReal - zReal, v), tImag);
        // This renormalizing step puts the rounded total in finalZReal and the remainder in
        // finalZImag.
        double finalZReal= sum(zReal, zImag);
        double finalZImag = sum(zReal - finalZReal, zImag);

        return new Complex(finalZReal,finalZImag);
    }

    public Complex subtract(Complex other) {

        final Complex a = this;
        final Complex b = other;

        // compute (a.real+a.imag) - (b.real+b.imag) exactly
        double sReal = difference(a.real, b.real);
        // This is a two-difference, mirroring add; tReal receives the error lost in sReal.
        double bPrimeReal = difference(sReal, a.real);
        double tReal = difference(sum(a.real, bPrimeReal - sReal), sum(b.real, bPrimeReal));

        double sImag = difference(a.imag, b.imag);
        double bPrimeImag = difference(sImag, a.imag);
        double tImag = difference(sum(a.imag, bPrimeImag - sImag), sum(b.imag, bPrimeImag));

        // compute ((a.real+a.imag)-(b.real+b.imag)) exactly
        double v = sum(tReal, sImag);
        double zReal = sum(sReal, v);
        double zImag = sum(sum(sReal - zReal, v), tImag);

        double finalZReal= sum(zReal, zImag);
        double finalZImag = sum(zReal-finalZReal, zImag);

        return new Complex(finalZReal,finalZImag);
    }

    public Complex multiply(Complex other) {

        final Complex a = this;
        final Complex b = other;

        double zReal = product(a.real, b.real);
        double bPrimeReal = multiplySubtract(a.real, b.real, zReal);

        // The correction gathers the product error term and then the three cross products ai*bi,
        // ar*bi and ai*br; the smallest expected term is added first.
        double zImag = multiplyAdd(a.imag,b.imag,bPrimeReal);
                zImag = multiplyAdd(a.real, b.imag, zImag);
                zImag = multiplyAdd(a.imag, b.real, zImag);
        double finalZReal= sum(zReal, zImag);
        double finalZImag = sum(zReal - finalZReal, zImag);

        return new Complex(finalZReal, finalZImag);
    }

    public Complex square() {

        final Complex a = this;
        final Complex b = this;

        // Same steps as multiply, with both operands set to this.
        double zReal = product(a.real, b.real);
        double bPrimeReal = multiplySubtract(a.real, b.real, zReal);

        double zImag = multiplyAdd(a.imag,b.imag,bPrimeReal);
               zImag = multiplyAdd(a.real, b.imag, zImag);
               zImag = multiplyAdd(a.imag, b.real, zImag);
        double finalZReal = sum(zReal, zImag);
        double finalZImag = sum(zReal - finalZReal, zImag);

        return new Complex(finalZReal, finalZImag);
    }

    /**
     * Returns only the high part and drops the correction.
     */
    public double getReal() {
        return real;
    }
}
