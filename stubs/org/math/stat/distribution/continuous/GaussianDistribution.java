package org.math.stat.distribution.continuous;

/**
 * Stand-in for JMathTools' GaussianDistribution (not served by any registry): the normal
 * distribution with the called members, computed for real.
 */
public class GaussianDistribution {
    private final double mean, sigma;

    public GaussianDistribution(double mean, double sigma) {
        this.mean = mean;
        this.sigma = sigma;
    }

    /** P(X <= x) = (1 + erf((x - mean) / (sigma * sqrt 2))) / 2. */
    public double cumulative(double x) {
        return 0.5 * (1 + erf((x - mean) / (sigma * Math.sqrt(2))));
    }

    /** erf by its Taylor series up to |z| < 3, by the continued fraction of erfc beyond. */
    private static double erf(double z) {
        double a = Math.abs(z);
        if (a < 3) {
            double term = a, sum = a;
            for (int n = 1; n < 100; n++) {
                term *= -a * a / n;
                sum += term / (2 * n + 1);
            }
            return Math.signum(z) * sum * 2 / Math.sqrt(Math.PI);
        }
        double f = 0;
        for (int n = 60; n >= 1; n--) f = n / 2.0 / (a + f);
        double erfc = Math.exp(-a * a) / Math.sqrt(Math.PI) / (a + f);
        return Math.signum(z) * (1 - erfc);
    }
}
