# Makes the tiny PP-OCR-shaped models the OCR test runs (input BGR, normalised as the app does).
# Detection: text probability = sigmoid(10 * (1 - channel mean)), so anything not white is text.
# Recognition: 8-pixel columns averaged; red reads class 1 (你), blue class 2 (好), white blank.
import numpy as np, onnx
from onnx import helper, TensorProto, numpy_helper
x = helper.make_tensor_value_info("x", TensorProto.FLOAT, [1, 3, "H", "W"])
p = helper.make_tensor_value_info("p", TensorProto.FLOAT, [1, 1, "H", "W"])
det = helper.make_graph([
    helper.make_node("ReduceMean", ["x"], ["m"], axes=[1], keepdims=1),
    helper.make_node("Sub", ["one", "m"], ["d"]),
    helper.make_node("Mul", ["d", "k"], ["z"]),
    helper.make_node("Sigmoid", ["z"], ["p"]),
], "tiny_det", [x], [p], [numpy_helper.from_array(np.array(1.0, np.float32), "one"),
                          numpy_helper.from_array(np.array(10.0, np.float32), "k")])
W = 3 * np.array([[0, -1, 1, 0], [2, 0, 0, 0], [0, 1, -1, 0]], np.float32)  # rows: B, G, R
b = np.array([0, 0, 0, -10], np.float32)
xr = helper.make_tensor_value_info("x", TensorProto.FLOAT, [1, 3, 48, "W"])
y = helper.make_tensor_value_info("y", TensorProto.FLOAT, [1, "T", 4])
rec = helper.make_graph([
    helper.make_node("AveragePool", ["x"], ["a"], kernel_shape=[48, 8], strides=[48, 8]),
    helper.make_node("Squeeze", ["a", "axis2"], ["s"]),
    helper.make_node("Transpose", ["s"], ["t"], perm=[0, 2, 1]),
    helper.make_node("MatMul", ["t", "Wm"], ["l"]),
    helper.make_node("Add", ["l", "bias"], ["lb"]),
    helper.make_node("Softmax", ["lb"], ["y"], axis=-1),
], "tiny_rec", [xr], [y], [numpy_helper.from_array(np.array([2], np.int64), "axis2"),
                           numpy_helper.from_array(W, "Wm"), numpy_helper.from_array(b, "bias")])
for graph, name in ((det, "tiny-det.onnx"), (rec, "tiny-rec.onnx")):
    m = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)])
    m.ir_version = 8
    onnx.checker.check_model(m)
    onnx.save(m, name)
open("characters.txt", "w", encoding="utf-8").write("你\n好\n")
